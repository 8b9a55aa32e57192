/*
 * Handles a tap on the rename action. It disables the rename item for one second, then calls
 * onRename on the owner's file callback if one is set.
 */
package cn.norvavio.qing.ui.details;

import cn.norvavio.qing.widget.ActionCallback;

class RenameOperationListener implements ActionCallback {

    /* package */ final FileOperationsView owner;

    RenameOperationListener(FileOperationsView owner) {
        this.owner = owner;
    }

    @Override
    public void onAction() {
        this.owner.disableBriefly(this.owner.renameItem);
        if (this.owner.actionCallback != null) {
            this.owner.actionCallback.onRename();
        }
    }
}
