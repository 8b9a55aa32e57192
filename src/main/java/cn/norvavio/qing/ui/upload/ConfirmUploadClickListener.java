/*
 * Confirm-button handler that reports the owner's current parent stack to its navigation listener,
 * then dismisses the dialog; without a listener it only dismisses.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;

import java.util.Stack;

class ConfirmUploadClickListener implements android.view.View.OnClickListener {

	final FileUploadDialogFragment owner;

	ConfirmUploadClickListener(	FileUploadDialogFragment fileuploaddialogfragment) {
		owner = fileuploaddialogfragment;
	}

	@Override
	public void onClick(View view) {
		if (owner.listener != null) {
			NavigationListener listener = owner.listener;
			Stack parentStack = owner.getParentStack();
			listener.onParentStackChanged(parentStack);
		}
		owner.dialog.dismiss();
	}
}
