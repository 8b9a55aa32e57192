/*
 * Opens the folder-name input dialog under the owner's child fragment manager, which makes the
 * owner its parent fragment and so the receiver of the submitted name.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;

class CreateFolderClickListener implements android.view.View.OnClickListener {

	final FileUploadDialogFragment owner;

	CreateFolderClickListener(
			FileUploadDialogFragment fileuploaddialogfragment) {
		owner = fileuploaddialogfragment;
	}

	@Override
	public void onClick(View view) {
		InputDialogFragment folderDialog = new InputDialogFragment();
		folderDialog.show(owner.getChildFragmentManager(),
				"simpleEditDialog");
	}
}
