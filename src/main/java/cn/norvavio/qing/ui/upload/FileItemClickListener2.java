/*
 * Row click handler for the local file list: files toggle their upload checkbox, while folders are
 * entered by pushing them onto the activity's path stack and reloading the list for the new path.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import java.io.File;
import cn.norvavio.qing.R;

class FileItemClickListener2 implements android.widget.AdapterView.OnItemClickListener {

	final UploadActivity activity;

	FileItemClickListener2(UploadActivity uploadactivity) {
		activity = uploadactivity;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		String path = ((File) activity.fileList.get(position)).getPath();
		if (!FileUtil.isDirectoryPath(path)) {
			CheckBox filterCheckBox = (CheckBox) view.findViewById(R.id.upload_file_check);
			if (filterCheckBox.isChecked()) {
				filterCheckBox.setChecked(false);
			} else {
				filterCheckBox.setChecked(true);
			}
		} else {
			// Open the folder and reload its contents
			activity.progressBar.setVisibility(View.VISIBLE);
			activity.currentPath = ((File) activity.fileList
					.get(position)).getPath();
			activity.pathStack.push(new File(activity.currentPath));
			// The navigator is given the updated stack before refreshing, so it shows the folder
			// just entered.
			activity.pathNavigator.setStack(activity.pathStack);
			activity.pathNavigator.refreshPath();
			activity.fileLoader.resetLoader();
			activity.fileLoader.setPath(activity.currentPath);
			activity.fileLoader.startLoader();
			activity.setListShown(true);
			// Selection is cleared because the checked states belong to the previous folder's
			// rows.
			activity.resetSelection();
			activity.updateUploadButton();
		}
	}

}
