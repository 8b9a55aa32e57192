/*
 * Button handler for the progress dialog that calls cancel() on the DialogInterface it is clicked
 * on, so the cancel goes through ProgressDialogFragment's onCancel.
 */
package cn.norvavio.qing.ui.reusable;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ProgressDialogFragment dialog;

    CancelClickListener(ProgressDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
