package cn.norvavio.qing.ui.group;

import android.view.View;

/**
 * Toolbar new-file button. It forwards to showCreateFileDialog, which opens the create-file dialog.
 */
class NewFileClickListener implements View.OnClickListener {
	final GroupFragment fragment;

	NewFileClickListener(GroupFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.showCreateFileDialog();
	}
}
