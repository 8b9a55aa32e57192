/*
 * Handles a tap on the upload action. It disables the upload item for one second, then calls
 * onUpload on the file callback, which a header tap also reaches.
 */
package cn.norvavio.qing.ui.details;

import cn.norvavio.qing.widget.ActionCallback;

class UploadOperationListener implements ActionCallback {

    /* package */ final FileOperationsView owner;

    UploadOperationListener(FileOperationsView owner) {
        this.owner = owner;
    }

    @Override
    public void onAction() {
        this.owner.disableBriefly(this.owner.uploadItem);
        if (this.owner.actionCallback != null) {
            this.owner.actionCallback.onUpload();
        }
    }

}
