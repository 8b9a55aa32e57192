/*
 * Handles a tap on the download action. It disables the download item for one second, then calls
 * onDownloadPath on the owner's file callback if one is set.
 */
package cn.norvavio.qing.ui.details;

import cn.norvavio.qing.widget.ActionCallback;

class DownloadOperationListener implements ActionCallback {
    /* package */ final FileOperationsView owner;

    DownloadOperationListener(FileOperationsView owner) {
        this.owner = owner;
    }

    @Override
    public void onAction() {
        this.owner.disableBriefly(this.owner.downloadItem);
        if (this.owner.actionCallback != null) {
            this.owner.actionCallback.onDownloadPath();
        }
    }

}
