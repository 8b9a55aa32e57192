/*
 * Opens the activity's folderDialog with showAtWidth, passing the clicked view.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;

class PicToolbarClickListener implements android.view.View.OnClickListener {

	final UploadPicActivity activity;

	PicToolbarClickListener(UploadPicActivity uploadpicactivity) {
		activity = uploadpicactivity;
	}

	public void onClick(View view) {
		activity.folderDialog.showAtWidth(view);
	}

}
