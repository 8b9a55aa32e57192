/*
 * Draws a RefCountedBitmap's bitmap and ties its count to use: setInUse(true) acquires and
 * setInUse(false) releases, so the two calls must come in pairs.
 */
package cn.norvavio.qing.image.loader;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

public class CountedBitmapDrawable extends BitmapDrawable implements UsageListener {

  private RefCountedBitmap holder;

  public CountedBitmapDrawable(Resources res, RefCountedBitmap refCountedBitmap) {
    super(res, refCountedBitmap.getBitmap());
    this.holder = refCountedBitmap;
  }

  @Override
  public void setInUse(boolean inUse) {
    if (inUse) {
      holder.acquire();
    }
    else {
      holder.release();
    }
  }
}
