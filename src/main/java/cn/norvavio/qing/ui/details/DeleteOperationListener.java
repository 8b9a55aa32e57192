/*
 * Handles a tap on the delete action. It disables the delete item for one second, then calls
 * onDelete on the owner's file callback if one is set.
 */
package cn.norvavio.qing.ui.details;

import cn.norvavio.qing.widget.ActionCallback;

class DeleteOperationListener implements ActionCallback {

    /* package */ final FileOperationsView owner;

    DeleteOperationListener(FileOperationsView owner) {
        this.owner = owner;
    }

    @Override
    public void onAction() {
        this.owner.disableBriefly(this.owner.deleteItem);
        if (this.owner.actionCallback != null) {
            this.owner.actionCallback.onDelete();
        }
    }

}
