/*
 * Handles a tap on the toolbar popup's second item, built with the delete-note label, by calling
 * notifyFragmentSecondary on the adapter's DetailsActivity.
 */
package cn.norvavio.qing.ui.details;

import android.view.View;

class SecondActionClickListener implements View.OnClickListener {
    /* package */ final ToolbarPagerAdapter adapter;
    /* package */ final DetailsActivity activity;

    SecondActionClickListener(ToolbarPagerAdapter adapter, DetailsActivity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.adapter.activity.notifyFragmentSecondary();
    }
}
