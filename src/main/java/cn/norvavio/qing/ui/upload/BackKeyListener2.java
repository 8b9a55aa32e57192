/*
 * Key listener for the upload dialog that turns the back key into folder navigation in the owner's
 * file list.
 */
package cn.norvavio.qing.ui.upload;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener2 implements DialogInterface.OnKeyListener {

	final FileUploadDialogFragment owner;

	BackKeyListener2(FileUploadDialogFragment fileuploaddialogfragment) {
		owner = fileuploaddialogfragment;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back goes up one folder, or closes the dialog at the top level
		if (android.view.KeyEvent.KEYCODE_BACK == keyCode
				&& event.getAction() == 0) {
			if (owner.fileListMember != null
					&& owner.fileListMember.getFolderStack() != null
					&& owner.fileListMember.getFolderStack().size() > 1) {
				owner.fileListMember.navigateUp();
			} else if (owner.dialog.isShowing())
				owner.dialog.dismiss();
		}
		// Returns true for every key event, so the dialog's own key handling never runs.
		return true;
	}
}
