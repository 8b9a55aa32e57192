/*
 * Loads image thumbnails off the main thread into ImageViews, through one shared instance.
 * loadImage records the url each view last asked for and queues a LoadBitmapTask on a fixed pool
 * of five threads. That task reuses a cached bitmap or decodes a new one, then posts a
 * ShowBitmapTask to the main handler, which ignores views rebound to another url. Bitmaps live in
 * an LRU cache sized to an eighth of the heap limit, and destroy recycles them and stops loading
 * until resume is called.
 */
package cn.norvavio.qing.ui.upload;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import cn.norvavio.qing.journal.SyncQueue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoader {

    private static final Object sLock = new Object();
    private static final ThreadFactory sThreadFactory = new NamedThreadFactory();
    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(5, 5,
            0, TimeUnit.MILLISECONDS,
            new SyncQueue(),
            sThreadFactory);
    private static AsyncImageLoader sInstance;

    /**
     * Each LoadBitmapTask checks this before it starts, so after destroy clears it, queued tasks
     * do nothing.
     */
    volatile boolean allowLoading = true;

    /**
     * 保存 ImageView tag 图片文件地址
     */
    Map imageViewTags = Collections.synchronizedMap(new WeakHashMap());

    /**
     * 用于显示图片
     */
    final Handler mainHandler = new Handler();

    /**
     * LRU 缓存
     */
    android.support.v4.util.LruCache bitmapCache;

    /**
     * 缓存的图片地址集合, 以便销毁时释放内存.
     */
    HashSet pendingUrls = new HashSet();

    public static AsyncImageLoader getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new AsyncImageLoader();
            }
            return sInstance;
        }
    }

    protected AsyncImageLoader() {
        // The budget is in bytes, to match BitmapLruCache.sizeOf; for example, a 256 MB heap limit
        // gives 32 MB of decoded pixels.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() * 0.125);
        bitmapCache = new BitmapLruCache(this, cacheSize);
    }

    public synchronized void resume() {
        allowLoading = true;
    }

    public void loadImage(String url, int maxWidth, int maxHeight, ImageView imageView, int loadingImage) {
        // The old picture is cleared only when the view is rebound to a different url (two nulls
        // count as equal), so a repeat request for the same url does not flash blank.
        if (imageViewTags != null && !(url == null ? imageViewTags.get(imageView) == null
                : url.equals(imageViewTags.get(imageView)))) {
            imageView.setImageBitmap(null);
        }
        if (imageViewTags != null) imageViewTags.put(imageView, url);

        sExecutor.submit(new LoadBitmapTask(this, imageView, url, maxWidth, maxHeight));
    }

    /**
     * Returns true when the view's latest requested url differs from data, which means a finished
     * load for data is stale for this view.
     */
    final boolean isViewReused(ImageView imageView, String data) {
        String loadPath = (String) imageViewTags.get(imageView);
        return loadPath == null || !loadPath.equals(data);
    }

    /**
     * Recycles the bitmaps tied to tracked views and to every url loaded so far, then empties both
     * the view map and the cache and blocks loading.
     */
    public void destroy() {
        synchronized (this) {
            Set<ImageView> viewSet = imageViewTags.keySet();
            for (ImageView imageView : viewSet) {
                if (imageView != null) {
                    imageView.setImageBitmap(null);
                    Bitmap cBitmap = (Bitmap) bitmapCache.remove(imageViewTags.get(imageView));
                    if (cBitmap != null) cBitmap.recycle();
                }
            }
            recycleCachedBitmaps();
            imageViewTags.clear();
            bitmapCache.evictAll();
            allowLoading = false;
        }
    }

    private void recycleCachedBitmaps() {
        if (bitmapCache.size() > 0) {
            for (String url : (HashSet<String>) pendingUrls) {
                Bitmap cBitmap = (Bitmap) bitmapCache.remove(url);
                if (cBitmap != null && !cBitmap.isRecycled()) {
                    cBitmap.recycle();
                }
            }
        }
    }
}
