/*
 * Row click handler that flips the row's upload checkbox, so tapping anywhere on a row acts like
 * tapping its box.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import cn.norvavio.qing.R;

class CheckToggleClickListener implements android.widget.AdapterView.OnItemClickListener {

	final UploadActivity activity;

	CheckToggleClickListener(UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Rows built by SelectableFileAdapter carry this checkbox id, and its change listener
		// records the new state.
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.upload_file_check);
		if (checkBox.isChecked()) {
			checkBox.setChecked(false);
		} else {
			checkBox.setChecked(true);
		}
	}

}
