package cn.norvavio.qing.ui.details;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Quick (and dirty) way to re-enable view items.
 * 
 */
class ReenableViewRunnable2 implements Runnable {

    private final WeakReference<View> viewRef;

    public ReenableViewRunnable2(View v) {
        // we don't want to retain a reference to the view
        viewRef = new WeakReference<View>(v);
    }

    @Override
    public void run() {
        // If the view has already been collected, there is nothing to re-enable.
        View v = viewRef.get();
        if (v != null) {
            v.setEnabled(true);
        }
    }
}
