/*
 * Turns a row click on the list into a call to the owning LightLinkListView's listener, using the
 * row's item id as the position; ids below zero are dropped.
 */
package cn.norvavio.qing.ui.lightlink;

import android.view.View;
import android.widget.AdapterView;

public class LightLinkItemClickListener implements AdapterView.OnItemClickListener
{
    final LightLinkListView listView;

    /**
     * 构造器
     * @param view 所属的列表视图
     */
    public LightLinkItemClickListener(LightLinkListView view)
    {
        this.listView = view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        long itemId = adapterView.getAdapter().getItemId(position);
        if(itemId >= 0)
            listView.listener.onItemClick((int) itemId);
    }
}
