/*
 * Blocks every touch from the views beneath it and reports each finished press to the callback, if
 * one is set.
 */
package cn.norvavio.qing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Cover that takes every touch, so nothing below it is reached, and reports each tap.
 */
public class OverlayView extends View {

    private SimpleCallback tapListener;

    public OverlayView(Context context) {
        super(context);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabListener(SimpleCallback listener) {
        this.tapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is reported, so a press counts once, and a drag that ends on the
        // overlay counts as well.
        if (event.getAction() == MotionEvent.ACTION_UP && tapListener != null) {
            tapListener.onEvent();
        }
        // Claiming every event, the press included, keeps the rest of the gesture coming here.
        return true;
    }
}
