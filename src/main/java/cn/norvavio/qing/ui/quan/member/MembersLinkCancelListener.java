/*
 * Cancels the pending join-link request when its progress dialog is cancelled, reaching the task
 * manager through the stored fragment.
 */
package cn.norvavio.qing.ui.quan.member;

import android.content.DialogInterface;

class MembersLinkCancelListener implements android.content.DialogInterface.OnCancelListener {

	final GroupMembersFragment owner;

	MembersLinkCancelListener(GroupMembersFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.taskManager.cancelTask("MembersLinkTask");
	}
}
