/*
 * Click handler for a retry view: it hides the detail activity's content, shows its progress
 * indicator and reloads the group info, in that order.
 */
package cn.norvavio.qing.ui.home;

import android.view.View;

class GroupDetailActivityClickListener implements View.OnClickListener {
    final GroupDetailActivity activity;

    GroupDetailActivityClickListener(GroupDetailActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.hideContent();
        activity.showProgress();
        activity.loadGroupInfo();
    }
}
