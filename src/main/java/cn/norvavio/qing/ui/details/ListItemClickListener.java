/*
 * Handles a click in the details activity's popup menu list. The entry at the clicked position in
 * the shared list must be a MoreItem; its own click listener runs first, and then the popup is
 * dismissed.
 */
package cn.norvavio.qing.ui.details;

import android.view.View;
import android.widget.AdapterView;

import cn.norvavio.qing.ui.toolbar.MoreItem;

import java.util.ArrayList;

class ListItemClickListener implements AdapterView.OnItemClickListener {
    final DetailsActivity activity;
    final ArrayList items;

    ListItemClickListener(DetailsActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        MoreItem item = (MoreItem) items.get(position);
        item.clickListener.onClick(view);
        activity.popupMenu.dismiss();
    }
}
