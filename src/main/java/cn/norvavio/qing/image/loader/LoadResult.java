/*
 * Holds a memory-cache hit, or else the id of the queued load.
 */
package cn.norvavio.qing.image.loader;

public class LoadResult {

  RefCountedBitmap bitmap;
  long loadId;

}
