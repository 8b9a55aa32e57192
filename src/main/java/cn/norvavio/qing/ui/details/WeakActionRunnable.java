/*
 * Shows a DetailsFragment's emotion panel when run, but holds the fragment only weakly, so it does
 * nothing once the fragment has been collected.
 */
package cn.norvavio.qing.ui.details;

import java.lang.ref.WeakReference;

class WeakActionRunnable implements Runnable {
    private final WeakReference hostRef;

    public WeakActionRunnable(DetailsFragment host) {
        hostRef = new WeakReference(host);
    }

    @Override
    public void run() {
        DetailsFragment host = (DetailsFragment) hostRef.get();
        if (host != null) {
            host.showEmotionPanel();
        }

    }

}
