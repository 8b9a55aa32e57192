package cn.norvavio.qing.image.loader;

import java.util.HashSet;

/**
 * Both methods run on the main thread. The bitmap is released right after the call returns, so a
 * listener must acquire it to keep it.
 */
public interface ImageCallback {

  /**
   * Called back if the requested image could not be loaded.
   * @param loadId ids of the load requests served by this load
   */
  void onImageLoaded(ImageRequest request, HashSet loadId);

  /**
   * Called back if the requested image has been loaded.
   * @param loadId ids of the load requests served by this load
   * @param bitmap the bitmap just loaded
   */
  void onImageLoaded(ImageRequest request, HashSet loadId, RefCountedBitmap bitmap);

}
