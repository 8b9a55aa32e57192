/*
 * Delayed task, scheduled by disableTemporarily, that enables a view again. It holds the view
 * weakly and does nothing once the view has been collected.
 */
package cn.norvavio.qing.ui.details;

import android.view.View;

import java.lang.ref.WeakReference;

class ReenableViewRunnable implements Runnable {

    private final WeakReference viewRef;

    public ReenableViewRunnable(View view) {
        viewRef = new WeakReference(view);
    }

    @Override
	public void run() {
		View view = (View) viewRef.get();
		if (view != null) {
			view.setEnabled(true);
		}
	}

}
