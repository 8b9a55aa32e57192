/*
 * Click handler for one row of GroupTypeListAdapter: makes that row the only selected one,
 * repaints every row's check icon, then passes the click to the adapter's listener.
 */
package cn.norvavio.qing.ui.quan;

import android.view.View;

final class AdapterItemClickListener implements View.OnClickListener {
    final GroupTypeListAdapter adapter;
    private int position;

    public AdapterItemClickListener(GroupTypeListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.clearSelection();
        adapter.setSelected(position, true);
        adapter.refreshItems();
        adapter.itemClickListener.onItemClick(view, position);
    }
}
