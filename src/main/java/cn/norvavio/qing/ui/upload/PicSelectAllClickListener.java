package cn.norvavio.qing.ui.upload;

import android.view.View;

class PicSelectAllClickListener implements android.view.View.OnClickListener {

	final UploadPicActivity activity;

	PicSelectAllClickListener(UploadPicActivity uploadpicactivity) {
		activity = uploadpicactivity;
	}

	@Override
	public void onClick(View view) {
		// The current label decides the action: when it shows the first string, everything gets
		// checked and the label switches.
		if (activity.headerButton.getText().equals(activity.getString(0x7f0e002e))) {
			activity.headerButton.setText(0x7f0e0261);
			activity.picGridView.getInAdapter().setAllChecked(true);
		} else {
			activity.headerButton.setText(0x7f0e002e);
			activity.picGridView.getInAdapter().setAllChecked(false);
		}
		// The upload button is refreshed after the change so it reflects the new selection.
		activity.updateUploadButtonPic();
	}

}
