/*
 * Toolbar click handler that starts QuanZiActivity's upload flow, which checks storage and then
 * picks an upload screen.
 */
package cn.norvavio.qing.ui.quan;

import android.view.View;

class OpenUploadClickListener implements View.OnClickListener {
    final QuanZiActivity activity;

    OpenUploadClickListener(QuanZiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openUpload();
    }
}
