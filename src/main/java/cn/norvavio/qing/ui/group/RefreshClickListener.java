/*
 * More-menu refresh entry: a click reloads every created pager page through
 * GroupFragment.refreshAll.
 */
package cn.norvavio.qing.ui.group;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final GroupFragment fragment;

	RefreshClickListener(GroupFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.refreshAll();
	}
}
