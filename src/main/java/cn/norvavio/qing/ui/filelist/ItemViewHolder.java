/*
 * Holds the six child views of a list row, found once and kept as the row view's tag by
 * FileListAdapter.
 */
package cn.norvavio.qing.ui.filelist;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.widget.ReEllipsizeTextView;

class ItemViewHolder {
    ImageView thumbnail;
    ReEllipsizeTextView nameView;
    ReEllipsizeTextView subtitleView;
    TextView sizeView;
    ImageView badgeView;
    CheckBox checkBox;
}
