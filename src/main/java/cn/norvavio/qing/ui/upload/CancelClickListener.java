/*
 * Closes the upload directory dialog when its cancel button is tapped, without reporting any
 * selection.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final UploadDirectoryDialog owner;

    CancelClickListener(UploadDirectoryDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dismiss();
    }
}
