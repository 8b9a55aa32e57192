/*
 * Sends a tap on the file header to the owner's file callback as onUpload, and does nothing while
 * no callback is set.
 */
package cn.norvavio.qing.ui.details;

import android.view.View;

class OperationsClickListener implements View.OnClickListener {
    /* package */ final FileOperationsView owner;

    OperationsClickListener(FileOperationsView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        if (this.owner.actionCallback != null) {
            this.owner.actionCallback.onUpload();
        }
    }
}
