/*
 * Background job that encodes a string as a square QR bitmap of the given pixel size and passes it
 * to LightlinkShareFragment2.postQrCode. The fragment is held weakly, so a pending job does not
 * keep it alive; if the fragment is gone, the bitmap is recycled instead.
 */
package cn.norvavio.qing.ui.details;

import android.graphics.Bitmap;
import android.util.Log;

import cn.norvavio.qing.ui.reusable.UiHelper;

import com.google.zxing.WriterException;

import java.lang.ref.WeakReference;

class QrGenerateRunnable implements Runnable {

    private final WeakReference fragmentRef;
    private final String content;
    private final int size;

    public QrGenerateRunnable(LightlinkShareFragment2 fragment, String content,
                              int size) {
        fragmentRef = new WeakReference(fragment);
        this.content = content;
        this.size = size;
    }

    @Override
	public void run() {
		// Stays null when encoding throws, and the null is still delivered.
		Bitmap bitmap = null;
		try {
			bitmap = QrCodeHelper.createQrCode(content, size);
		} catch (WriterException e) {
			Log.e("LightlinkShareFragment",
					"QRRunable.run() throws WriterException.");
		}

		LightlinkShareFragment2 fragment = (LightlinkShareFragment2) fragmentRef
				.get();
		if (fragment != null) {
			fragment.postQrCode(bitmap);
		} else {
			UiHelper.recycleBitmap(bitmap);
		}
	}
}
