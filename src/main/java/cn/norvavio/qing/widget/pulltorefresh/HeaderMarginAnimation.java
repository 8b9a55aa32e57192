/*
 * Animates the container's header top margin from a start value to an end value by setting it
 * directly on each frame.
 */
package cn.norvavio.qing.widget.pulltorefresh;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class HeaderMarginAnimation extends Animation {

	final PullToRefreshContainer container;
	
	private int startMargin;
	private int endMargin;
	
	public HeaderMarginAnimation(PullToRefreshContainer container, int startMarginTop, int endMarginTop) {
		this.container = container;
		startMargin = startMarginTop;
		endMargin = endMarginTop;
	}
	
	@Override
	protected void applyTransformation(float ratio, Transformation t) {
		// Linear in ratio, truncated toward zero. For example, start -100, end 0 and ratio 0.25
		// give -75.
		int margin = (int) (startMargin + (endMargin - startMargin) * ratio);
		container.setHeaderMarginTop(margin);
	}
}
