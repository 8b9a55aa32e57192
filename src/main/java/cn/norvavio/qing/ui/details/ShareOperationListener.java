/*
 * Handles a tap on the share action. It disables the share item for one second, then calls onShare
 * on the owner's file callback if one is set.
 */
package cn.norvavio.qing.ui.details;

import cn.norvavio.qing.widget.ActionCallback;

class ShareOperationListener implements ActionCallback {
    /* package */ final FileOperationsView owner;

    ShareOperationListener(FileOperationsView owner) {
        this.owner = owner;
    }

    @Override
    public void onAction() {
        this.owner.disableBriefly(this.owner.shareItem);
        if (this.owner.actionCallback != null) {
            this.owner.actionCallback.onShare();
        }
    }
}
