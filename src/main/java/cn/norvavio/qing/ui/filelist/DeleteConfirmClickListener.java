/*
 * Forwards the dialog's confirm button to the delete listener that onAttach found; with no
 * listener the click has no effect here.
 */
package cn.norvavio.qing.ui.filelist;

import android.content.DialogInterface;

class DeleteConfirmClickListener implements android.content.DialogInterface.OnClickListener {
	final DeleteFilesDialogFragment fragment;

	DeleteConfirmClickListener(DeleteFilesDialogFragment deletefilesdialogfragment) {
		super();
		fragment = deletefilesdialogfragment;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		if (fragment.listener != null) {
			fragment.listener.onDeleteConfirmed();
		}
	}
}
