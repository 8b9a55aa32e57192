/*
 * Caches the thumbnail, title, checkbox and clickable container of one grid cell for view
 * recycling.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.norvavio.qing.widget.ReEllipsizeTextView;

class GridViewHolder {

    ImageView thumbnail;

    ReEllipsizeTextView titleText;

    CheckBox checkBox;

    View container;
}
