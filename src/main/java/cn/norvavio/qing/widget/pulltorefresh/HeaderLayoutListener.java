/*
 * After every global layout pass, copies the header view's current height into the container's
 * headerHeight field.
 */
package cn.norvavio.qing.widget.pulltorefresh;

import android.view.ViewTreeObserver;

class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final PullToRefreshContainer container;
	
	HeaderLayoutListener(PullToRefreshContainer container) {
		this.container = container;
	}
	
	@Override
	public void onGlobalLayout() {
		int height = container.headerView.getHeight();
		container.headerHeight = height;
	}
}
