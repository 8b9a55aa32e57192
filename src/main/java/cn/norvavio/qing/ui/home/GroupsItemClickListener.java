/*
 * Forwards list item clicks to the list view's listener, using the adapter's item id as the
 * position. Negative ids are ignored.
 */
package cn.norvavio.qing.ui.home;

import android.view.View;
import android.widget.AdapterView;

@SuppressWarnings("ALL")
public class GroupsItemClickListener implements AdapterView.OnItemClickListener{

    final GroupsOrderByDateListView listView;

    public GroupsItemClickListener(GroupsOrderByDateListView listView) {
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // GroupsAdapter returns the position itself as the id.
        long realPosition = parent.getAdapter().getItemId(position);
        if (realPosition >= 0) {
            listView.listener.onGroupClick((int) realPosition);
        }
    }
}
