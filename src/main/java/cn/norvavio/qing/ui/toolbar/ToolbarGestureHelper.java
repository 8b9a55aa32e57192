/*
 * Turns vertical scroll and fling gestures into showing or hiding a toolbar. Touch events passed
 * to handleTouchEvent go to a GestureDetector whose callbacks are implemented here. onScroll and
 * onFling ignore mostly horizontal motion and skip everything while pullHelper.initFooter()
 * returns true; otherwise they show the toolbar for downward motion and hide it for upward motion.
 * The helper builds its own ToolbarAnimator around the given layout, and setGestureEnabled
 * switches the direction handling off without changing what onScroll and onFling return.
 */
package cn.norvavio.qing.ui.toolbar;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.norvavio.qing.widget.pulltorefresh.Pullable;

public class ToolbarGestureHelper implements GestureDetector.OnGestureListener {

    private GestureDetector detector;
    private int touchSlop;
    private int minFlingVelocity;
    private ToolbarAnimator toolbar;
    private boolean enabled = true;
    private Pullable pullHelper;

    public ToolbarGestureHelper(Context context, Pullable pullHelper, GapLayout layout) {
        init(context, pullHelper, layout);
    }

    private void init(Context context, Pullable pullHelper, GapLayout layout) {
        detector = new GestureDetector(context, this);
        // Both thresholds come from ViewConfiguration in pixels scaled for the screen density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        toolbar = new ToolbarAnimator(layout);
        this.pullHelper = pullHelper;
    }

    public void handleTouchEvent(MotionEvent ev) {
        if (detector == null) {
            throw new RuntimeException("ToolbarHelper has not been initialized");
        }
        detector.onTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result = false;
        if (!pullHelper.initFooter()) {
            // distanceX and distanceY cover only the step since the previous scroll event, while
            // deltaY below is measured from the down event.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                return false;
            }
            if (enabled) {
                float deltaY = e2.getY() - e1.getY();
                // For example, with a touch slop of 16 px, a drag 30 px down shows the toolbar, a
                // drag 10 px up does nothing and a drag 20 px up hides it.
                if (Math.abs(deltaY) > touchSlop) {
                    if (deltaY > 0) {
                        toolbar.show();
                    } else {
                        toolbar.hide();
                    }
                }
            }
            result = true;
        }
        return result;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        if (!pullHelper.initFooter()) {
            // Compares speeds, so mostly horizontal flings are not handled here.
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                return false;
            }
            if (enabled) {
                float deltaY = e2.getY() - e1.getY();
                // The position change sets the direction and the vertical speed sets the
                // threshold: with a minimum of 50 px/s, an upward fling at 400 px/s hides the
                // toolbar.
                if (Math.abs(velocityY) > minFlingVelocity) {
                    if (deltaY > 0) {
                        toolbar.show();
                    } else {
                        toolbar.hide();
                    }
                }
            }
            result = true;
        }
        return result;
    }

    public void setGestureEnabled(boolean enable) {
        this.enabled = enable;
        // This runs for either value of enable, and show() acts only if the layout is GONE and no
        // animation is running.
        if (!toolbar.isVisible()) {
            toolbar.show();
        }
    }
}
