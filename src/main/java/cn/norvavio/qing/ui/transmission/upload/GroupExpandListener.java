/*
 * Group-expand callback registered by UploadFragment; it takes no action, since showItems already
 * expands every group.
 */
package cn.norvavio.qing.ui.transmission.upload;

import android.widget.ExpandableListView;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final UploadFragment owner;

    GroupExpandListener(UploadFragment host)
    {
        owner = host;
    }

    @Override
    public void onGroupExpand(int groupPosition)
    {

    }


}
