/*
 * Handles a tap on the toolbar popup's first item, built with the refresh label, by calling
 * notifyFragmentPrimary on the adapter's DetailsActivity.
 */
package cn.norvavio.qing.ui.details;

import android.view.View;

class FirstActionClickListener implements View.OnClickListener {
    /* package */ final ToolbarPagerAdapter adapter;
    /* package */ final DetailsActivity activity;

    FirstActionClickListener(ToolbarPagerAdapter adapter, DetailsActivity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.adapter.activity.notifyFragmentPrimary();
    }
}
