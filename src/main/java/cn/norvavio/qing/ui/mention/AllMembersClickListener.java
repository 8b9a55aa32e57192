/*
 * Handles a click on the all-members header row by toggling the localized all-members label
 * through the list view's listener. This is the same path member names take.
 */
package cn.norvavio.qing.ui.mention;

import android.view.View;

import cn.norvavio.qing.R;

class AllMembersClickListener implements View.OnClickListener {
	final MentionListView listView;

	AllMembersClickListener(MentionListView pListView) {
		listView = pListView;
	}

	@Override
	public void onClick(View view) {
		listView.listener.toggleMember(listView.getContext().getString(
				R.string.all_members));
	}
}
