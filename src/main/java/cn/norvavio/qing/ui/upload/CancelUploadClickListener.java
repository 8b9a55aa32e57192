/*
 * Cancel-button handler that cancels the owner's dialog without reporting any path to the
 * navigation listener.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;

class CancelUploadClickListener implements android.view.View.OnClickListener {

	final FileUploadDialogFragment owner;

	CancelUploadClickListener(FileUploadDialogFragment fileuploaddialogfragment) {
		owner = fileuploaddialogfragment;
	}

	@Override
	public void onClick(View view) {
		owner.dialog.cancel();
	}
}
