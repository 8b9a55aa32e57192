/*
 * When the add-folder icon is tapped, opens a name-input dialog through the directory dialog's
 * child fragment manager, under a fixed tag.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;

class CreateFolderClickListener2 implements View.OnClickListener {

    final UploadDirectoryDialog owner;

    CreateFolderClickListener2(UploadDirectoryDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        new InputDialogFragment().show(owner.getChildFragmentManager(), "simpleEditDialog");
    }
}
