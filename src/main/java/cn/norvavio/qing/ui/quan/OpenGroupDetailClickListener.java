/*
 * Opens the group detail screen for the activity's current group with request code 2;
 * QuanZiActivity finishes itself when that screen returns RESULT_OK.
 */
package cn.norvavio.qing.ui.quan;

import android.content.Intent;
import android.view.View;

import cn.norvavio.qing.ui.home.GroupDetailActivity;

class OpenGroupDetailClickListener implements View.OnClickListener {
    final QuanZiActivity activity;

    OpenGroupDetailClickListener(QuanZiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = GroupDetailActivity.createIntent(activity, activity.groupInfo.id);
        activity.startActivityForResult(intent, 2);
    }
}
