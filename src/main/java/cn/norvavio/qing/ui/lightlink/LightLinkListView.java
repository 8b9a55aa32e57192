/*
 * A pull-to-refresh list that owns its LightLinkAdapter and a header row, and starts with an empty
 * list. The fragment pushes loaded data through setItems and registers itself as the row-click
 * listener, which LightLinkItemClickListener reads from the package-private listener field.
 */
package cn.norvavio.qing.ui.lightlink;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.norvavio.qing.R;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class LightLinkListView extends PullToRefreshView
{
    /**
     * Package-private so LightLinkItemClickListener can call it; it stays null until
     * setLightLinkListViewListener runs.
     */
    LightLinkItemListener listener;

    private LightLinkAdapter adapter;

    public LightLinkListView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        initHeader(context);
        initAdapter(context);

        this.setAdapter(adapter);

        //构建一个AdapterView点击监听器
        LightLinkItemClickListener listener = new LightLinkItemClickListener(this);
        this.setOnItemClickListener(listener);
    }

    public void setLightLinkListViewListener(LightLinkItemListener listener)
    {
        try
        {
            this.listener = listener;
        }
        catch (ClassCastException setListenerError)
        {
            throw new ClassCastException(listener.toString() + " must implement LightLinkListView.mLightLinkListViewListener");
        }
    }

    private void initHeader(Context context)
    {
        LinearLayout headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.lightlink_list_header, null);
        addHeaderView(headerView);
    }

    @SuppressWarnings("unchecked")
    private void initAdapter(Context context)
    {
        List items = new ArrayList();
        adapter = new LightLinkAdapter(context, items);
    }

    public void setItems(List items)
    {
        adapter.setItems(items);
        // Every data update also ends the load-more state.
        stopLoadMore();
    }
}
