/*
 * Handles keys for the upload directory dialog. A back press first climbs one level in the owner's
 * directory list, and closes the dialog only when no parent level is left.
 */
package cn.norvavio.qing.ui.upload;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener
        implements DialogInterface.OnKeyListener {
    final UploadDirectoryDialog owner;

    BackKeyListener(UploadDirectoryDialog uploadDialog) {
        owner = uploadDialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Acting only on ACTION_DOWN keeps one back press from being handled twice, once for the
        // press and once for the release.
        if ((KeyEvent.KEYCODE_BACK == keyCode) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((this.owner.fileListMember != null) && (this.owner.fileListMember.getDirStack() != null)
                    && (this.owner.fileListMember.getDirStack().size() > 1))
                this.owner.fileListMember.goUp();
            else if (this.owner.dialog.isShowing())
                this.owner.dialog.dismiss();
        }
        // Returning true consumes every key event, so the dialog's own default key handling never
        // runs.
        return true;
    }
}
