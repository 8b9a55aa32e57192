/*
 * Caches the icon, label and clickable container of one action row so recycled rows skip view
 * lookups.
 */
package cn.norvavio.qing.ui.upload;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ActionViewHolder {
    ImageView icon;
    TextView label;
    RelativeLayout container;
}
