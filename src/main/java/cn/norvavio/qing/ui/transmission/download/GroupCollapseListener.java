/*
 * Re-expands a group as soon as it collapses, so both download groups always stay open.
 */
package cn.norvavio.qing.ui.transmission.download;

import android.widget.ExpandableListView;

class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
	final DownloadManagerFragment fragment;

	GroupCollapseListener(DownloadManagerFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onGroupCollapse(int groupPosition) {
		fragment.listView.expandGroup(groupPosition);
	}

}
