/*
 * Click handler for the toolbar's more item: it builds the popup on the first click and shows it,
 * anchored to the clicked view, on every click.
 */
package cn.norvavio.qing.ui.toolbar;

import android.view.View;

import java.util.ArrayList;

class MoreClickListener implements View.OnClickListener{
    final ToolbarAnimator toolbar;
    final ArrayList<MoreItem> moreItems;
    MoreClickListener(ToolbarAnimator toolbar, ArrayList<MoreItem> moreItems) {
        this.toolbar = toolbar;
        this.moreItems = moreItems;
    }

    @Override
    public void onClick(View v) {
        // The popup is built only once, so titles are read from moreItems on the first click only.
        if(toolbar.popupMenu == null){
            toolbar.showPopup(v, moreItems);
        }
        toolbar.popupMenu.showAtWidth(v);
    }
}
