/*
 * Dismisses a crouton after its display time: CroutonView posts DISMISS_CROUTON with a delay, and
 * this handler starts the out animation. The view is held weakly, and if it has been collected the
 * message is dropped.
 */
package cn.norvavio.qing.widget.crouton;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class CroutonHandler extends Handler {
	static final int DISMISS_CROUTON = 2;
	
	private WeakReference viewRef;
	
	public CroutonHandler(CroutonView view) {
		viewRef = new WeakReference(view);
	}
	
	@Override
	public void handleMessage(Message msg) {
		CroutonView view = (CroutonView) viewRef.get();
		if (view != null) {
			switch (msg.what) {
				
				case DISMISS_CROUTON:
					view.animateOut();
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	}
}
