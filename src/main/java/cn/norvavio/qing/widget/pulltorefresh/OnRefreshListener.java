/*
 * Callback interface with a single no-argument onRefresh method.
 */
package cn.norvavio.qing.widget.pulltorefresh;

public interface OnRefreshListener {
	public void onRefresh();
}
