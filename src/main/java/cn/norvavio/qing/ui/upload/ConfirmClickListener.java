/*
 * Positive-button handler for the folder-name dialog: passes the typed text to the owner's input
 * listener, if one is set, then dismisses the dialog.
 */
package cn.norvavio.qing.ui.upload;

import android.content.DialogInterface;

class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {

	final InputDialogFragment owner;

	ConfirmClickListener(InputDialogFragment inputDialogfragment) {
		owner = inputDialogfragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (owner.listener != null)
			owner.listener.onInputSubmitted(owner.inputView.getText()
					.toString());
		owner.dismiss();
	}

}
