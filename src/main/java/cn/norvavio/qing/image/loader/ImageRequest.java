/*
 * Describes one image to load; width and height default to Integer.MAX_VALUE, so decoding applies
 * no downsampling.
 */
package cn.norvavio.qing.image.loader;

public class ImageRequest {

  public String url;
  public String namespace;

  public boolean cacheEnabled = false;
  public int width = Integer.MAX_VALUE;
  public int height = Integer.MAX_VALUE;

  public ImageRequest(String namespace, String url) {
    this.namespace = namespace;
    this.url = url;
  }

}
