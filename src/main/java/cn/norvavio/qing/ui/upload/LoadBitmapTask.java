/*
 * Runs on the loader's thread pool. It takes the bitmap for a url from the cache, or decodes a
 * thumbnail bounded by the requested size, and stores it in the cache. It then posts a
 * ShowBitmapTask to the main thread if the target view has not been garbage-collected.
 */
package cn.norvavio.qing.ui.upload;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 加载图片
 */
class LoadBitmapTask implements Runnable {

    final AsyncImageLoader loader;
    /**
     * A weak reference, so a queued task does not keep a discarded view alive.
     */
    private WeakReference imageViewRef;
    private String url;
    private int height;
    private int width;

    public LoadBitmapTask(AsyncImageLoader loader, ImageView imageView, String url, int maxWidth, int maxHeight) {
        this.loader = loader;
        this.imageViewRef = new WeakReference(imageView);
        this.url = url;
        this.height = maxHeight;
        this.width = maxWidth;
    }

    @Override
    public void run() {
        if (loader.allowLoading) {
            Bitmap cachedBitmap = null;
            if (loader.bitmapCache != null) {
                cachedBitmap = (Bitmap) loader.bitmapCache.get(url);
                if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                    // 缩略图加载
                    cachedBitmap = FileUtil.getImageThumbnail(url, width, height);
                }
            }
            // A failed or recycled decode posts nothing, so the view keeps whatever loadImage left
            // in it.
            if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                return;
            }
            loader.bitmapCache.put(url, cachedBitmap);
            loader.pendingUrls.add(url);

            Object ref = imageViewRef.get();
            if (ref != null) // only use this bitmap if we still need it. Otherwise, just let it get cleared up
            {
                loader.mainHandler.post(new ShowBitmapTask(loader, (ImageView) imageViewRef.get(), url, cachedBitmap));
            }
        }
    }
}
