/*
 * Runnable that sets the container to state 0, then calls animateHeader with 3 and 0.
 */
package cn.norvavio.qing.widget.pulltorefresh;

class HeaderResetTask implements Runnable {

	final PullToRefreshContainer container;
	
	HeaderResetTask(PullToRefreshContainer container) {
		this.container = container;
	}
	
	@Override
	public void run() {
		container.setState(0);
		container.animateHeader(3, 0);
	}
}
