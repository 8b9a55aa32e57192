/*
 * View holder caching a file row's icon, name and detail views for FileListAdapter.
 */
package cn.norvavio.qing.ui.upload;

import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.widget.ReEllipsizeTextView;

class FileItemHolder {

	ImageView icon;
	ReEllipsizeTextView name;
	TextView info;

}
