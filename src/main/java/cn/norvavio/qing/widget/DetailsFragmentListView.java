package cn.norvavio.qing.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshView;

/**
 * The comment list of the details screen: a pullable load-more list.
 */
public class DetailsFragmentListView extends PullToRefreshView {

    public DetailsFragmentListView(Context context) {
        super(context);
    }

    public DetailsFragmentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
