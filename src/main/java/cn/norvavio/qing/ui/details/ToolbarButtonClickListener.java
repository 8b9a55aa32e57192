/*
 * Opens the toolbar popup by passing the tapped view and the adapter's toolbarItems to the
 * adapter's activity.
 */
package cn.norvavio.qing.ui.details;

import android.view.View;

class ToolbarButtonClickListener implements View.OnClickListener {
    /* package */ final ToolbarPagerAdapter adapter;

    ToolbarButtonClickListener(ToolbarPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.showPopup(v, this.adapter.toolbarItems);
    }
}
