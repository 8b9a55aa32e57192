/*
 * Caches a path row's icon and text views so they are not looked up again.
 */
package cn.norvavio.qing.ui.filelist;

import android.widget.ImageView;

import cn.norvavio.qing.widget.ReEllipsizeTextView;

class PathViewHolder {
	ReEllipsizeTextView label;
	ImageView icon;
}
