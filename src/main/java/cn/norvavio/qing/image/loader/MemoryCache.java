/*
 * Keeps decoded bitmaps in a byte-bounded LRU, synchronizing each operation on itself. The cache
 * holds one reference per stored bitmap, taken in put and released when the entry leaves; get
 * acquires another for the caller, who must release it.
 */
package cn.norvavio.qing.image.loader;

import android.graphics.Bitmap;

public class MemoryCache {

  private final android.support.v4.util.LruCache cache;

  public MemoryCache(int maxSize) {
    super();
    this.cache = new BitmapLruCache(this, maxSize);
  }

  public synchronized void put(Object key, RefCountedBitmap value) {
    if (key != null && value != null) {
      value.acquire();
      cache.put(key, value);
    }
  }

  public synchronized RefCountedBitmap get(Object key) {
    RefCountedBitmap value = (RefCountedBitmap) cache.get(key);
    if (null != value) {
      value.acquire();
    }
    return value;
  }

  public synchronized void clear() {
    cache.evictAll();
  }

  public static int sizeOf(RefCountedBitmap value) {
    Bitmap bitmap = value.getBitmap();
    // Counts bytes: a bitmap 1000 pixels high with 4000-byte rows weighs 4,000,000.
    return bitmap.getRowBytes() * bitmap.getHeight();
  }

  public static int calculateMemoryCacheSize(float percent) {
    if (percent < 0.05f || percent > 0.8f) {
      throw new IllegalArgumentException("getMemorySizePercent - percent must be "
        + "between 0.05 and 0.8 (inclusive)");
    }
    return Math.round(percent * Runtime.getRuntime().maxMemory());
  }
}
