/*
 * Handles the open-with row of EditShowDialogFragment. It opens the local file through
 * UiUtils.openFile, passes the path to the host listener if that fails, and then dismisses the
 * dialog.
 */
package cn.norvavio.qing.ui.reusable;

import android.view.View;

class OpenFileClickListener implements View.OnClickListener {
    final EditShowDialogFragment owner;

    OpenFileClickListener(EditShowDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        //使用第三方应用打开文件
        if (!UiUtils.openFile(owner.getActivity(), owner.localFile, true, true)) {
            if (owner.listener != null) {
                owner.listener.onFilePathReady(owner.localFile.getPath());
            }
        }
        owner.dismiss();
    }
}
