/*
 * Shows short queued messages inside a FrameLayout or RelativeLayout by finding or inflating one
 * CroutonView child and handing it text, a display time and a background style. A message type is
 * an index into two parallel arrays: styles gives the background style and durations gives the
 * time on screen in milliseconds.
 */
package cn.norvavio.qing.widget.crouton;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.norvavio.qing.R;

public class Crouton {
	
	private static final int[] styles = new int[] {
		0,
		1,
		2
	};
	
	private static final int[] durations = new int[] {
		3000,
		2000,
		2000
	};
	
	private CroutonView view;
	
	public static Crouton create(ViewGroup parent) {
		return new Crouton(getOrCreateView(parent));
	}
	
	/**
	 * Reuses an existing crouton_view child only when it is the last child, so it is drawn above
	 * its siblings. Otherwise the old child is removed and a freshly inflated view is appended,
	 * and that new view starts with an empty queue.
	 */
	public static CroutonView getOrCreateView(ViewGroup parent) {
		if (!(parent instanceof FrameLayout)
				&& !(parent instanceof RelativeLayout)) {
			throw new IllegalArgumentException("crouton's parent view must be an instance of FrameLayout/RelativeLayout");
		}
		
		CroutonView view = null;
		int count = parent.getChildCount();
		int index = -1;
		for (int i = 0; i < count; i++) {
			View child = parent.getChildAt(i);
			if (R.id.crouton_view == child.getId()) {
				view = (CroutonView) child;
				index = i;
				break;
			}
		}
		
		if (view != null) {
			if (index == (count - 1)) {
				return view;
			} else {
				parent.removeViewAt(index);
			}
		}
		
		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = (CroutonView) inflater.inflate(R.layout.crouton_view, parent, false);
		
		parent.addView(view);
		
		return view;
	}
	
	public Crouton(CroutonView view) {
		this.view = view;
	}
	
	/**
	 * Type must be 0, 1 or 2, or the array lookup throws. For example, type 0 shows for 3000 ms
	 * with style 0.
	 */
	public void show(CharSequence text, int type) {
		view.show(text, durations[type], styles[type]);
	}
	
	public void show(int textResId, int type) {
		view.show(textResId, durations[type], styles[type]);
	}
}
