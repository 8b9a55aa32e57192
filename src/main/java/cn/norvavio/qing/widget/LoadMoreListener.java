package cn.norvavio.qing.widget;

/**
 * LoadMoreListView calls this once and not again until stopLoadMore.
 */
public interface LoadMoreListener{
	public void onLoadMore();
}
