/*
 * Negative-button handler for the folder-name dialog whose onClick body is empty, so nothing is
 * submitted.
 */
package cn.norvavio.qing.ui.upload;

import android.content.DialogInterface;

class DismissClickListener implements android.content.DialogInterface.OnClickListener {

	final InputDialogFragment owner;

	DismissClickListener(InputDialogFragment inputDialogfragment) {
		owner = inputDialogfragment;
	}

	public void onClick(DialogInterface dialog, int which) {
	}

}
