/*
 * Caches the views of one inflated list row so that GroupsAdapter can rebind without lookups.
 * Group rows fill every view field except separatorText; heading rows fill only separatorText.
 */
package cn.norvavio.qing.ui.home;

import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.widget.ReEllipsizeTextView;

public final class GroupsViewHolder {

    final GroupsAdapter adapter;
    ReEllipsizeTextView nameText = null;
    TextView dateText = null;
    TextView separatorText = null;
    ImageView iconView = null;
    TextView tagText = null;
    TextView docCountText = null;
    TextView memberCountText = null;
    TextView fileCountText = null;

    public GroupsViewHolder(GroupsAdapter adapter) {
        this.adapter = adapter;
    }
}
