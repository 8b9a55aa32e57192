/*
 * Handles the confirm button of the upload directory dialog. If the browser's current directory
 * still exists, it reports that path to the dialog's listener and closes the dialog; otherwise it
 * shows a message and leaves the dialog open.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;

import cn.norvavio.qing.R;

import java.io.File;

class ConfirmClickListener2 implements View.OnClickListener {

    final UploadDirectoryDialog owner;

    ConfirmClickListener2(UploadDirectoryDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null && owner.fileListMember != null) {
            String dir = owner.fileListMember.getCurrentPath();
            File directory = new File(dir);
            if (directory.exists()) {
                owner.listener.onFileSelected(dir);
                owner.dismiss();
            } else {
                owner.toaster.show(R.string.download_folder_notexist_exist, 0);
            }
        }
    }
}
