/*
 * Toolbar click handler that asks QuanZiActivity to show the create-file dialog for the folder
 * currently open in the file list.
 */
package cn.norvavio.qing.ui.quan;

import android.view.View;

class OpenCreateFileClickListener implements View.OnClickListener {
    final QuanZiActivity activity;

    OpenCreateFileClickListener(QuanZiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showCreateFileDialog();
    }
}
