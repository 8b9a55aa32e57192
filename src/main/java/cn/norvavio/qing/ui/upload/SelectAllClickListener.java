/*
 * Select-all toggle for the file list: flips the button text, inverts isSelectAll, applies it to
 * every file row and refreshes the upload button.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;
import android.widget.TextView;
import cn.norvavio.qing.R;

class SelectAllClickListener implements android.view.View.OnClickListener {

	final UploadActivity activity;

	SelectAllClickListener(UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {

		if (((TextView) view).getText().equals(
				activity.getString(R.string.all_check))) {
			((TextView) view).setText(R.string.all_uncheck);
		} else {
			((TextView) view).setText(R.string.all_check);
		}

		// The text and the flag flip independently, so they stay in step only if they start in
		// step.
		activity.isSelectAll = !activity.isSelectAll;

		if (activity.fileListAdapter != null) {
			activity.fileListAdapter.setAllChecked(activity.isSelectAll);
		}
		activity.updateUploadButton();
	}

}
