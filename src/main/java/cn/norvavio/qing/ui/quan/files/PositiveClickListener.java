/*
 * Handler for the OK-labelled button of CreateFileFragment's dialog: it checks the typed name,
 * then starts a folder or file creation on the fragment by reading the fragment's package-private
 * fields.
 */
package cn.norvavio.qing.ui.quan.files;

import android.content.DialogInterface;
import android.text.TextUtils;

import cn.norvavio.qing.R;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final CreateFileFragment fragment;

    PositiveClickListener(CreateFileFragment createFileFragment) {
        this.fragment = createFileFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String fileName = fragment.nameEditText.getText().toString().trim();
        // Trimming applies only to this check, so a name of spaces alone shows
        // doc_name_null_error, while a valid name is passed on as typed.
        if (TextUtils.isEmpty(fileName)) {
            fragment.croutonHelper.show(R.string.doc_name_null_error, 0);
        } else {
            if ("folder".equals(fragment.fileTypeName)) {
                fragment.startCreateFolderTask(fragment.parentFileId, fragment.nameEditText.getText().toString(), fragment.groupId);
            } else {
                fragment.startCreateFileTask(fragment.fileTypeName, fragment.parentFileId, fragment.nameEditText.getText().toString(), fragment.groupId);
            }
        }
    }
}
