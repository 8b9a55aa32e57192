/*
 * Click listener for the list in ListCheckDialog. It forwards the clicked position, always with
 * checked false, together with the dialog's attached data, to the dialog's listener, and then
 * dismisses the dialog.
 */
package cn.norvavio.qing.ui.reusable;

import android.content.DialogInterface;

class ItemClickHandler implements DialogInterface.OnClickListener {

    final ListCheckDialog dialog;

    ItemClickHandler(ListCheckDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With a null listener the click is dropped, but the dialog is still dismissed.
        if (this.dialog.listener != null) {
            this.dialog.listener.onItemCheck(which, false,
                    this.dialog.getData());
        }

        this.dialog.dismiss();
    }
}
