/*
 * Callback given a motion event on intercept and on release, each returning a boolean.
 */
package cn.norvavio.qing.widget;

import android.view.MotionEvent;

public interface TouchCallback {
    public boolean onTouchIntercept(MotionEvent motionEvent);
    public boolean onTouchRelease(MotionEvent motionEvent);
}
