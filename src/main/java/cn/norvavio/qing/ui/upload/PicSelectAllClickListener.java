/*
 * Select-all toggle for the picture grid: the header button's current text decides the action,
 * then the text flips, every grid item's checked state is set to match, and the upload button is
 * refreshed.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;
import cn.norvavio.qing.R;

class PicSelectAllClickListener implements android.view.View.OnClickListener {

	final UploadPicActivity activity;

	PicSelectAllClickListener(UploadPicActivity uploadpicactivity) {
		activity = uploadpicactivity;
	}

	@Override
	public void onClick(View view) {
		if (activity.headerButton.getText().equals(activity.getString(R.string.all_check))) {
			activity.headerButton.setText(R.string.all_uncheck);
			activity.picGridView.getInAdapter().setAllChecked(true);
		} else {
			activity.headerButton.setText(R.string.all_check);
			activity.picGridView.getInAdapter().setAllChecked(false);
		}
		activity.updateUploadButtonPic();
	}

}
