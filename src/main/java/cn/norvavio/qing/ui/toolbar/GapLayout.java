package cn.norvavio.qing.ui.toolbar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.qing.R;

public class GapLayout extends ViewGroup {
    /**
     * One Rect is reused for every child and every pass, so layout allocates nothing.
     */
    private final Rect mBounds = new Rect();

    public GapLayout(Context context) {
        super(context);
        setBackgroundColor(context.getResources().getColor(R.color.transparent));
    }

    public GapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(context.getResources().getColor(R.color.transparent));
    }

    public GapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(context.getResources().getColor(R.color.transparent));
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Children show their pressed state at once, since this layout does not scroll.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch that reaches the bar is consumed, so it never falls through to the views
        // beneath.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        int childCount = getChildCount();
        int visibleCount = 0;
        int placed = 0;
        int offset = getPaddingLeft();
        int width = right - left - getPaddingRight() - offset;
        mBounds.top = getPaddingTop();
        mBounds.bottom = bottom - top - getPaddingBottom();

        // First pass: measure the visible children and subtract their widths
        // from the available horizontal space.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(right - left, bottom - top);
                width -= child.getMeasuredWidth();
                visibleCount++;
            }
        }
        // Now, we know how much space we have left for all our children.
        // We can do the second pass and position everything correctly.
        int interval = width;

        // With a single visible child nothing is divided; the leftover is unused because the first
        // child sits at the left padding.
        if (visibleCount > 1) {
            // Spreads the leftover evenly between children: 300px wide, three 60px children leave
            // 120, so the interval is 60 and the lefts are 0, 120, 240. If the children are wider
            // than the space, the interval goes negative and they overlap.
            interval = (interval / (visibleCount - 1));
        }
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            if (child.getVisibility() != GONE) {
                if (placed++ > 0) {
                    mBounds.left = offset + interval;
                } else mBounds.left = offset;

                mBounds.right = mBounds.left + childWidth;
                // Each child starts one interval after the right edge of the last visible child.
                offset = mBounds.right;
            }
            child.layout(mBounds.left, mBounds.top, mBounds.right, mBounds.bottom);
        }
    }

}
