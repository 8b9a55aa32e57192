package cn.norvavio.qing.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Layout holding a list and a text input. It is open while the soft keyboard shrinks it. A touch
 * outside the child that holds the focused input may be taken from the children by the callback:
 * the callback then gets the release instead of the list.
 */
public class InputRelativeLayout extends RelativeLayout {

    private TouchCallback callback;
    private boolean open;
    private boolean intercepting;

    public InputRelativeLayout(Context context) {
        super(context);
    }

    public InputRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickListViewWithEvent(TouchCallback callback) {
        this.callback = callback;
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Same width, other height: the keyboard came up (smaller) or went away (larger).
        if (oldh != 0 && w == oldw) {
            open = h < oldh;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            intercepting = callback != null && !isOnInputChild(ev) && callback.onTouchIntercept(ev);
        }
        return intercepting || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (intercepting) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                intercepting = false;
                return callback.onTouchRelease(ev);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnInputChild(MotionEvent ev) {
        View focused = findFocus();
        if (focused == null) {
            return false;
        }
        Rect bounds = new Rect();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            child.getHitRect(bounds);
            if (bounds.contains((int) ev.getX(), (int) ev.getY())) {
                return child == focused || isAncestor(child, focused);
            }
        }
        return false;
    }

    private static boolean isAncestor(View ancestor, View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }
}
