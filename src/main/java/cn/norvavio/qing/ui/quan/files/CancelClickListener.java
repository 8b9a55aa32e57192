/*
 * Click handler for the cancel-labelled button of CreateFileFragment's dialog; it keeps the
 * fragment reference but takes no action of its own.
 */
package cn.norvavio.qing.ui.quan.files;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final CreateFileFragment fragment;

    CancelClickListener(CreateFileFragment createFileFragment) {
        fragment = createFileFragment;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
    }
}
