/*
 * An LruCache of RefCountedBitmap values, measured in bytes through its owning MemoryCache.
 * Whenever an entry leaves the cache, by eviction, replacement or removal, the cache's own
 * reference to it is released.
 */
package cn.norvavio.qing.image.loader;

class BitmapLruCache extends android.support.v4.util.LruCache {

  final MemoryCache owner;

  BitmapLruCache(MemoryCache owner, int maxSize) {
    super(maxSize);
    this.owner = owner;
  }

  @Override
  protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
    releaseEvicted(evicted, key, (RefCountedBitmap) oldValue, (RefCountedBitmap) newValue);
  }

  @Override
  protected int sizeOf(Object key, Object value) {
    return bitmapSize(key, (RefCountedBitmap) value);
  }

  protected void releaseEvicted(boolean evicted, Object key, RefCountedBitmap oldValue, RefCountedBitmap newValue) {
    oldValue.release();
  }

  protected int bitmapSize(Object key, RefCountedBitmap value) {
    int size = owner.sizeOf(value);
    if (size == 0) size = 1024; // never report a zero size
    return size;
  }
}
