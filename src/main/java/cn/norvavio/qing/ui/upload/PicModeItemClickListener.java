/*
 * Handles a choice in the picture folder list: the entry equal to allPicsLabel calls
 * showAllPicsLabel and resets the grid mode with picFolderInfo, and any choice closes the folder
 * dialog.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;
import android.widget.AdapterView;

class PicModeItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {

	final UploadPicActivity activity;
	final String items[];

	PicModeItemClickListener(UploadPicActivity uploadpicactivity,
			String as[]) {
		activity = uploadpicactivity;
		items = as;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (items[position]
				.equals(activity.allPicsLabel)) {
			activity.showAllPicsLabel(true, null);
			activity.picGridView.setModeOutSide(activity.picFolderInfo);
		}
		activity.folderDialog.dismiss();
	}

}
