/*
 * A ListView used as the pullable child of a refresh container. Through initFooter it reports
 * whether the list has no items or is scrolled exactly to its top, and setPullEnabled can block
 * dragging. After attachLayout links a GapLayout, each touch event is also passed to a
 * ToolbarGestureHelper. On each measure pass the helper is disabled while the list has no items.
 */
package cn.norvavio.qing.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.norvavio.qing.ui.toolbar.GapLayout;
import cn.norvavio.qing.ui.toolbar.ToolbarGestureHelper;

public class PullToRefreshListView extends ListView implements Pullable {
	
	private ToolbarGestureHelper gestureHelper;
	
	private boolean pullEnabled = true;
	
	public PullToRefreshListView(Context context) {
		super(context);
	}
	
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void attachLayout(GapLayout layout) {
		gestureHelper = new ToolbarGestureHelper(getContext(), this, layout);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The helper sees every event before the ListView handles it, whatever the list does with
		// it.
		if (gestureHelper != null) {
			gestureHelper.handleTouchEvent(ev);
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int count = 0;
		ListAdapter adapter = getAdapter();
		if (adapter != null) {
			// Header and footer views added to the list are excluded, so a list holding only those
			// counts as empty.
			count = adapter.getCount() - this.getHeaderViewsCount() - this.getFooterViewsCount();
		}
		
		boolean empty = (count == 0);
		if (gestureHelper != null) {
			gestureHelper.setGestureEnabled(!empty);
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While pulling is disabled, a MOVE is turned into CANCEL before the ListView sees it,
		// which ends any scroll in progress, and the event is reported as consumed.
		if (!pullEnabled && MotionEvent.ACTION_MOVE == ev.getAction()) {
			//cancel touch event
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(ev);
			return true;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public boolean initFooter() {
		boolean empty = true;
		
		int count = 0;
		ListAdapter adapter = getAdapter();
		if (adapter != null) {
			count = adapter.getCount() - this.getHeaderViewsCount() - this.getFooterViewsCount();
		}
		empty = (count == 0);
		
		if (!empty) {
			// The list is at its top only when the first item is showing and its top edge sits
			// flush with the top padding. With no child laid out, the result is false.
			if (getFirstVisiblePosition() == 0) {
				View view = getChildAt(0);
				empty = view != null && getPaddingTop() == view.getTop();
			} else {
				empty = false;
			}
		}
		
		return empty;
	}
	
	@Override
	public void setPullEnabled(boolean enabled) {
		this.pullEnabled = enabled;
	}
}
