package cn.norvavio.qing.widget;

/**
 * LoadMoreListView calls this once and not again until onLoadFinished.
 */
public interface LoadMoreListener{
	public void onLoadMore();
}
