/*
 * A pull-to-refresh list of groups whose three constructors run the same setup in a fixed order:
 * initialize stores the context and inflater and installs the item click handler, addHeader
 * inflates the header with that inflater, and a GroupsAdapter over an empty list is created and
 * set. setItems later swaps the adapter's list and tells it to redraw.
 */
package cn.norvavio.qing.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.norvavio.qing.R;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 显示群组的ListView
 *
 * 
 */
public class GroupsOrderByDateListView extends PullToRefreshListView {
    // 监听群点击
    GroupItemClickListener listener;

    public LayoutInflater inflater;
    public Context context;
    private GroupsAdapter adapter = null;

    public GroupsOrderByDateListView(Context ctx) {
        super(ctx);
        initialize(ctx);
        addHeader();
        createAdapter(ctx);
        setAdapter(adapter);
    }

    public GroupsOrderByDateListView(Context ctx, AttributeSet a) {
        super(ctx, a);
        initialize(ctx);
        addHeader();
        createAdapter(ctx);
        setAdapter(adapter);
    }

    public GroupsOrderByDateListView(Context ctx, AttributeSet s, int defStyle) {
        super(ctx, s, defStyle);
        initialize(ctx);
        addHeader();
        createAdapter(ctx);
        setAdapter(adapter);
    }
    // 设置群组监听
    public void setGroupsOrderByDateListViewListener(GroupItemClickListener listener) {
        // Stores the listener in a package-visible field; a null argument is accepted.
        try {
            this.listener = listener;
        } catch (ClassCastException e) {
            throw new ClassCastException(listener.toString() + " must implement "
                    + "GroupsOrderByDateListView.GroupsOrderByDateListViewListener");
        }
    }

    private void initialize(Context ctx) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(this.context);
        this.setOnItemClickListener(new GroupsItemClickListener(this));
    }

    private void createAdapter(Context ctx) {
        ArrayList data = new ArrayList();
        this.adapter = new GroupsAdapter(ctx, data);
    }

    private void addHeader() {
        LinearLayout headerView = (LinearLayout) this.inflater.inflate(R.layout.widget_item_header, null);
        addHeaderView(headerView);
    }

    // 设置View的数据数组
    public void setItems(ArrayList items) {
        // The new list replaces the adapter's field directly, so the caller's list is kept by
        // reference and later changes to it appear only after another notify.
        this.adapter.items = items;
        this.adapter.notifyDataSetChanged();
    }
}
