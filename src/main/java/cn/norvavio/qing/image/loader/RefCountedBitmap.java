/*
 * Wraps a Bitmap with a reference count and recycles it once the count drops to zero or below.
 * create starts the count at 1 for its caller, and every acquire must be paired with a release.
 */
package cn.norvavio.qing.image.loader;

import android.graphics.Bitmap;

public class RefCountedBitmap {

  private final Bitmap bitmap;

  private int refCount = 0;

  private RefCountedBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  static public RefCountedBitmap create(Bitmap bitmap) {
    RefCountedBitmap holder = new RefCountedBitmap(bitmap);
    holder.acquire();
    return holder;
  }

  public void acquire() {
    synchronized (this) {
      ++refCount;
    }
  }

  public void release() {
    synchronized (this) {
      --refCount;
      recycleIfUnused();
    }
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  // Recycles the bitmap once no references remain
  private void recycleIfUnused() {
    synchronized (this) {
      // The isRecycled check keeps a further release from recycling the bitmap twice.
      if (refCount <= 0 && null != bitmap && !bitmap.isRecycled()) {
        bitmap.recycle();
      }
    }
  }

}
