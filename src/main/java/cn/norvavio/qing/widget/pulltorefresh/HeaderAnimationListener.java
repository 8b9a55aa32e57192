/*
 * When a header animation ends, sets the container's header top margin to the stored final value,
 * then clears the container's animation.
 */
package cn.norvavio.qing.widget.pulltorefresh;

import android.view.animation.Animation;

class HeaderAnimationListener implements Animation.AnimationListener {
	
	final PullToRefreshContainer container;
	final int topMargin;
	
	HeaderAnimationListener(PullToRefreshContainer container, int topMargin) {
		this.container = container;
		this.topMargin = topMargin;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		container.setHeaderMarginTop(topMargin);
		container.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
