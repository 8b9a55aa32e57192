/*
 * Toolbar click handler that opens the publish screen for the current group through
 * QuanZiActivity.openPublish.
 */
package cn.norvavio.qing.ui.quan;

import android.view.View;

class OpenPublishClickListener implements View.OnClickListener {
    final QuanZiActivity activity;

    OpenPublishClickListener(QuanZiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openPublish();
    }
}
