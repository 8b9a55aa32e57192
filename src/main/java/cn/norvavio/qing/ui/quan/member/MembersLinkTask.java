/*
 * Fetches the join link for one group id through QingApi with the current session.
 * GroupMembersFragment reads the result data as a CheckedUrl carrying url and checkCode.
 */
package cn.norvavio.qing.ui.quan.member;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

class MembersLinkTask extends BackgroundTask {

	private String groupId;

	public MembersLinkTask(String groupId) {
		this.groupId = groupId;
	}

	protected ApiResult requestLinkMembers(String... params) throws StateException {
		// The request is built from the stored groupId and the session held by QingApp.
		return QingApi.getGroupJoinUrl(QingApp.getSession(), groupId);
	}

	@Override
	protected Object doInBackground(Object params[])
			throws StateException {
		return requestLinkMembers((String[]) params);
	}
}
