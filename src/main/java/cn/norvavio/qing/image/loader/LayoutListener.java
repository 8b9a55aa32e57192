/*
 * One-shot layout listener that fills in the view's size on the request and hands it to
 * ImageLoader.displayRequest.
 */
package cn.norvavio.qing.image.loader;

import android.annotation.SuppressLint;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.norvavio.qing.journal.DeviceCompat;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ImageLoader loader;
    private final ImageView view;
    private final ImageRequest2 request;

    public LayoutListener(ImageLoader loader, ImageView view, ImageRequest2 request) {
        this.loader = loader;
        this.view = view;
        this.request = request;
    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        if (view.getViewTreeObserver().isAlive()) {
            // The newer removal method exists from Jelly Bean on; older releases use the
            // deprecated name.
            if (DeviceCompat.isJellyBeanOrLater()) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }

        // The listener is already removed, so if the view still has no size here the request is
        // not displayed.
        if (view.getHeight() > 0 && view.getWidth() > 0) {
            request.width = view.getWidth();
            request.height = view.getHeight();
            loader.displayRequest(view, request);
        }
    }

}
