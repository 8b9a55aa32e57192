/*
 * Caches one navigation row's views and is stored as the row's tag, so recycled rows skip lookups.
 * Section rows fill every field; child rows fill only icon and subtitle.
 */
package cn.norvavio.qing.ui.main;

import android.view.View;
import android.widget.ImageView;

import cn.norvavio.qing.widget.ReEllipsizeTextView;

class GroupViewHolder
{

    ImageView avatarView;
    ImageView badgeView;
    final NavigationMenuAdapter adapter;
    View dividerView;
    ImageView iconView;
    ReEllipsizeTextView subtitleView;
    ReEllipsizeTextView titleView;
    ImageView toggleView;

    GroupViewHolder(NavigationMenuAdapter adapter1)
    {
        adapter = adapter1;
    }
}
