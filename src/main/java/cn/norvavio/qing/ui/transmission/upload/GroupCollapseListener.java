/*
 * Reopens a group as soon as it collapses, so the upload list's groups stay expanded whatever
 * tried to collapse them.
 */
package cn.norvavio.qing.ui.transmission.upload;

import android.widget.ExpandableListView;

class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    final UploadFragment owner;

    GroupCollapseListener(UploadFragment host)
    {
        owner = host;
    }

    @Override
    public void onGroupCollapse(int groupPosition)
    {
        owner.listView.expandGroup(groupPosition);
    }


}
