/*
 * Hub member that wraps a clickable view. Each click sends action 1 to four named members through
 * the hub that attachMember set.
 */
package cn.norvavio.qing.ui.filelist;

import android.view.View;

public class BackupSwitchMember extends HubMember implements View.OnClickListener {

	private View view;
	private boolean checked = false;

	public BackupSwitchMember(View view) {
		super();
		this.view = view;
		view.setOnClickListener(this);
	}

	public void show() {
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * In FileListHub only the localFileListMember name acts on action 1, where it moves the
	 * browser up a directory.
	 */
	public void notifyBackupSelected() {
		hub.notifyMember("file_list_member", 1);
		hub.notifyMember("file_directory", 1);
		hub.notifyMember("localFileDirectory", 1);
		hub.notifyMember("localFileListMember", 1);
	}

	@Override
	public void onClick(View v) {
		notifyBackupSelected();
	}

	public void setChecked(boolean isChecked) {
		this.checked = isChecked;
	}
}
