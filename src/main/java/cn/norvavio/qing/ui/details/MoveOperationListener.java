/*
 * Handles a tap on the move action. It disables the move item for one second, then calls onMove on
 * the owner's file callback if one is set.
 */
package cn.norvavio.qing.ui.details;

import cn.norvavio.qing.widget.ActionCallback;

class MoveOperationListener implements ActionCallback {

    /* package */ final FileOperationsView owner;

    MoveOperationListener(FileOperationsView owner) {
        this.owner = owner;
    }

    @Override
    public void onAction() {
        this.owner.disableBriefly(this.owner.moveItem);
        if (this.owner.actionCallback != null) {
            this.owner.actionCallback.onMove();
        }
    }

}
