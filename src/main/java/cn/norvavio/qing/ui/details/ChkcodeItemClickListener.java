/*
 * Routes a tap in the two-item check-code list of a LightlinkShareDialog to that dialog's
 * listener: index 0 asks for a reset and index 1 asks for a close.
 */
package cn.norvavio.qing.ui.details;

import android.content.DialogInterface;

class ChkcodeItemClickListener implements DialogInterface.OnClickListener {

    final LightlinkShareDialog dialog;

    ChkcodeItemClickListener(LightlinkShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
	public void onClick(DialogInterface which, int index) {
		// The dialog clears its listener on detach, so a tap that arrives later does nothing; any
		// other index is ignored.
		if (dialog.listener != null) {
			switch (index) {
			case 0:
				// reset chkcode
				dialog.listener.onResetChkcode();
				break;
			case 1:
				// close chkcode
				dialog.listener.onCloseChkcode();
				break;
			};
		}
	}

}
