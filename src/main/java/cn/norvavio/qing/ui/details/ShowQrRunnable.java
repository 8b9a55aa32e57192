/*
 * UI-thread step that gives a generated QR bitmap to LightlinkShareFragment2.showQrCode. The
 * fragment is held weakly, and the bitmap is recycled instead if the fragment is gone when the
 * step runs.
 */
package cn.norvavio.qing.ui.details;

import android.graphics.Bitmap;

import cn.norvavio.qing.ui.reusable.UiHelper;

import java.lang.ref.WeakReference;

class ShowQrRunnable implements Runnable {

    private final WeakReference fragmentRef;
    private final Bitmap bitmap;

    public ShowQrRunnable(LightlinkShareFragment2 fragment, Bitmap bitmap) {
        fragmentRef = new WeakReference(fragment);
        this.bitmap = bitmap;
    }

    @Override
	public void run() {
		LightlinkShareFragment2 fragment = (LightlinkShareFragment2) fragmentRef
				.get();
		if (fragment != null) {
			fragment.showQrCode(bitmap);
		} else {
			UiHelper.recycleBitmap(bitmap);
		}
	}

}
