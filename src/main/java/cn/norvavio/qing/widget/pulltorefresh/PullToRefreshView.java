/*
 * A LoadMoreListView with the same Pullable contract and touch handling as PullToRefreshListView.
 * initFooter returns true when the adapter has no items beyond header and footer views, or when
 * the first item sits flush with the top padding. MOVE events are cancelled while pulling is
 * disabled. It does not toggle the gesture helper from onMeasure, so after attachLayout the helper
 * stays enabled for every touch.
 */
package cn.norvavio.qing.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import cn.norvavio.qing.ui.toolbar.GapLayout;
import cn.norvavio.qing.ui.toolbar.ToolbarGestureHelper;
import cn.norvavio.qing.widget.LoadMoreListView;

public class PullToRefreshView extends LoadMoreListView implements Pullable {
	
	private ToolbarGestureHelper gestureHelper;
	
	private boolean pullEnabled = true;
	
	public PullToRefreshView(Context context) {
		super(context);
	}
	
	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PullToRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void attachLayout(GapLayout layout) {
		gestureHelper = new ToolbarGestureHelper(getContext(), this, layout);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureHelper != null) {
			gestureHelper.handleTouchEvent(ev);
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While pulling is disabled, a MOVE is rewritten as CANCEL, passed to the list to stop
		// scrolling, and reported as consumed.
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
			count = adapter.getCount() - this.getHeaderViewsCount()
					- this.getFooterViewsCount();
		}
		empty = (count == 0);
		
		if (!empty) {
			// With the first item showing, the view counts as at the top only if a child exists
			// and its top equals the top padding.
			if (getFirstVisiblePosition() == 0) {
				View view = getChildAt(0);
				empty = (view != null && getPaddingTop() == view.getTop());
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
