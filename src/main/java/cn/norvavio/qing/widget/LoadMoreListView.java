/*
 * Adds a load-more footer to a ListView. The two-argument constructor inflates the footer and
 * makes this view its own scroll listener. onScroll records whether the end of the list is
 * visible, whether a header is in view and whether the footer shows, and onScrollStateChanged
 * reads those flags when scrolling stops. Callers end each cycle with stopLoadMore,
 * showNoMoreData, resetLoadMore or hideFooter, which change the same flags. The footer methods
 * need a view built through the two-argument constructor, since only that one creates the footer.
 */
package cn.norvavio.qing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.qing.R;

/**
 * ListView whose footer shows a spinner and requests more items when scrolling stops at the
 * bottom. loading blocks repeat requests until stopLoadMore.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private LoadMoreListener loadMoreListener = null;
	private ListScrollListener scrollListener = null;
	/**
	 * Set false by showNoMoreData, and by onScroll whenever every item fits on screen; while it is
	 * false, no load starts.
	 */
	private boolean autoLoadEnabled = true;
	private boolean loading = false;
	private LayoutInflater inflater = null;
	private RelativeLayout footerView = null;
	private TextView footerText = null;
	private ProgressBar footerProgress = null;
	/**
	 * True while the list has header views and is scrolled to its first item; no load starts then.
	 */
	private boolean hasHeaderOffset = false;
	private boolean atBottom = false;
	/**
	 * Follows the footer's visibility. While the footer is visible, no new load starts.
	 */
	private boolean footerShown = true;

	public LoadMoreListView(Context context) {
		super(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		initFooter();
		addFooterView(footerView);
		setOnScrollListener(this);

	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnLoadMoreListViewListener(LoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void setListViewScrollListener(ListScrollListener listener) {
		scrollListener = listener;
	}

	/**
	 * Keeps the footer only if its text is showing, as after showNoMoreData; otherwise the footer
	 * is hidden until the next idle scroll at the end.
	 */
	public void stopLoadMore() {
		loading = false;
		// Touch load_more to finish
		if (footerText != null) {
			if (footerText.getVisibility() == View.VISIBLE) {
				atBottom = true;
				footerView.setVisibility(View.VISIBLE);
			} else {
				atBottom = false;
				footerView.setVisibility(View.GONE);
			}
		}
	}

	public boolean isLoadingMore() {
		return loading;
	}

	/**
	 * Unlike hideFooter, this keeps atBottom, so a list already at its end can load again on the
	 * next idle scroll.
	 */
	public void resetLoadMore() {
		autoLoadEnabled = true;
		footerShown = false;
		footerView.setVisibility(View.GONE);
	}

	public void hideFooter() {
		// Hide footer forcely
		autoLoadEnabled = true;
		footerShown = false;
		// Clearing atBottom means a load waits until onScroll sees the end of the list again.
		atBottom = false;
		footerView.setVisibility(View.GONE);
	}

	/**
	 * Replaces the footer with a newly inflated, hidden one; getTextView and getProgressBar then
	 * return the new footer's views.
	 */
	public void refreshFooter() {
		// use to refresh footerText resource
		removeFooterView(footerView);
		initFooter();
		addFooterView(footerView);
	}

	/**
	 * Shows the text instead of the spinner. autoLoadEnabled may be turned back on by onScroll,
	 * but footerShown stays true while the footer is visible, which still stops new loads.
	 */
	public void showNoMoreData() {
		footerProgress.setVisibility(View.GONE);
		footerText.setVisibility(View.VISIBLE);
		loading = false;
		footerShown = true;
		autoLoadEnabled = false;
	}

	public RelativeLayout getFooterView() {
		return footerView;
	}

	public TextView getTextView() {
		return footerText;
	}

	public ProgressBar getProgressBar() {
		return footerProgress;
	}

	private void initFooter() {
		footerView = (RelativeLayout) inflater.inflate(
				R.layout.member_list_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.load_more_text);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.load_more_progress);
		footerView.setVisibility(View.GONE);
	}
	
	public boolean isAtBottom(){
		return atBottom;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Detect whether listview has HeaderViews.
		int headerViewCount = getHeaderViewsCount();
		// Because headerViewCount is never negative, this reduces to: headers exist and
		// firstVisibleItem is 0.
		hasHeaderOffset = 
			(headerViewCount != 0) && (headerViewCount <= 0 || firstVisibleItem <= 0);

		// True when the last item is in view; for example, first 10 plus 8 visible reaches 18
		// total. Header and footer views count in totalItemCount.
		atBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
		if (footerView.getVisibility() == View.VISIBLE) {
			footerShown = true;
		} else if (footerView.getVisibility() == View.GONE) {
			footerShown = false;
		}

		// If every item fits on screen, for example 5 visible of 5, there is nothing to scroll
		// past, so no load starts.
		autoLoadEnabled = visibleItemCount != totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// The outside listener sees every state change before the load check.
		if (scrollListener != null) {
			scrollListener.onScrollState(view, scrollState);
		}

		// A load starts only at rest, with auto-load on, the footer hidden, the end of the list
		// reached and no header in view; the footer then shows its spinner in place of the text.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& autoLoadEnabled && !footerShown && atBottom && !hasHeaderOffset) {
			footerView.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setVisibility(View.GONE);
			if (null != loadMoreListener) {
				if (!loading) {
					loading = true;
					loadMoreListener.onLoadMore();
				}
			}
		}
	}
}
