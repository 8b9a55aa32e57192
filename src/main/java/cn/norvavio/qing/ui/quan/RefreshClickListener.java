/*
 * Menu click handler that reloads the group info and refreshes every tab fragment through
 * QuanZiActivity.refreshGroupInfo.
 */
package cn.norvavio.qing.ui.quan;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final QuanZiActivity activity;

    RefreshClickListener(QuanZiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.refreshGroupInfo();
    }
}
