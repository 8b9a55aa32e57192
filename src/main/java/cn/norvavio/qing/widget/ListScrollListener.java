/*
 * Receives the scroll state changes that LoadMoreListView passes on.
 */
package cn.norvavio.qing.widget;

import android.widget.AbsListView;

public interface ListScrollListener {
	public void onScrollState(AbsListView view, int scrollState);
}
