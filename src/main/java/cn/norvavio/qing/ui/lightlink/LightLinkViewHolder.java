/*
 * Caches a row's icon and text views, found once per inflated row.
 */
package cn.norvavio.qing.ui.lightlink;

import android.widget.ImageView;

import cn.norvavio.qing.widget.ReEllipsizeTextView;

class LightLinkViewHolder
{
    ImageView icon;
    ReEllipsizeTextView name;
    ReEllipsizeTextView info;
    ReEllipsizeTextView time;
}
