/*
 * Accepts group expand events and does nothing with them.
 */
package cn.norvavio.qing.ui.transmission.download;

import android.widget.ExpandableListView;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
	final DownloadManagerFragment fragment;

	GroupExpandListener(DownloadManagerFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onGroupExpand(int groupPosition) {
	}
}
