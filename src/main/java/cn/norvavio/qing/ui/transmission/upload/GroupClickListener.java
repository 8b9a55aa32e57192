/*
 * Consumes every group-header tap by returning true, so the list never toggles a group on click;
 * together with GroupCollapseListener this keeps all groups open.
 */
package cn.norvavio.qing.ui.transmission.upload;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    final UploadFragment owner;

    GroupClickListener(UploadFragment host)
    {
        owner = host;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
    {
        return true;
    }


}
