/*
 * Toolbar upload button: a click forwards to GroupFragment.upload, which checks the group info and
 * the storage first.
 */
package cn.norvavio.qing.ui.group;

import android.view.View;

class UploadClickListener implements View.OnClickListener {
	final GroupFragment fragment;

	UploadClickListener(GroupFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.upload();
	}
}
