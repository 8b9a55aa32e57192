/*
 * Loads the member list of one group through QingApi with the current session.
 * GroupMembersFragment treats the ApiResult data as a list of MemberInfo and shows it.
 */
package cn.norvavio.qing.ui.quan.member;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

class MembersListTask extends BackgroundTask {

	private String groupId;

	public MembersListTask(String groupId) {
		this.groupId = groupId;
		setProgress(600);
	}

	protected ApiResult requestMemberList(String... params) throws StateException {
		// The request is built from the stored groupId and QingApp's session, with null as the
		// third argument.
		return QingApi.listGroupMembers(QingApp.getSession(), groupId, null);
	}

	@Override
	protected Object doInBackground(Object params[])
			throws StateException {
		return requestMemberList((String[]) params);
	}
}
