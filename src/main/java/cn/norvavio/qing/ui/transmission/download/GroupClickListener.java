/*
 * Lets the list handle group header taps itself by returning false. GroupCollapseListener then
 * re-expands any group that closes.
 */
package cn.norvavio.qing.ui.transmission.download;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {
	final DownloadManagerFragment fragment;

	GroupClickListener(DownloadManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return false;
	}
}
