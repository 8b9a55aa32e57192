/*
 * Handles a tap on a row of the popup that ToolbarAnimator.showPopup builds for the more item.
 */
package cn.norvavio.qing.ui.toolbar;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class ItemClickListener implements AdapterView.OnItemClickListener{
    final ToolbarAnimator toolbar;
    final ArrayList<MoreItem> moreItems;
    ItemClickListener(ToolbarAnimator toolbar, ArrayList<MoreItem> moreItems) {
        this.toolbar = toolbar;
        this.moreItems = moreItems;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes moreItems directly because showPopup adds one title per MoreItem in
        // list order; the item's own listener runs before the popup is dismissed.
        moreItems.get(position).clickListener.onClick(view);
        toolbar.popupMenu.dismiss();
    }
}
