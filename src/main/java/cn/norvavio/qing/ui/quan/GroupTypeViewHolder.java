/*
 * Holds one group-type row view and its title, subtitle, icon and checkbox children;
 * GroupTypeListAdapter.getView fills them in.
 */
package cn.norvavio.qing.ui.quan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class GroupTypeViewHolder {
    final GroupTypeListAdapter owner;
    View rootView;
    TextView titleView;
    TextView subtitleView;
    ImageView iconView;
    ImageView checkView;

    GroupTypeViewHolder(GroupTypeListAdapter owner) {
        this.owner = owner;
    }
}
