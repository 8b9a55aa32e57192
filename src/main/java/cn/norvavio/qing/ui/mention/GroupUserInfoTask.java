/*
 * Fetches the member list of one group off the UI thread, using the current session and the group
 * id passed as the task's first argument.
 */
package cn.norvavio.qing.ui.mention;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

class GroupUserInfoTask extends BackgroundTask {

	@Override
	protected Object doInBackground(Object[] params) throws StateException {
		// The cast needs the argument array itself to be a String[], which is how loadMembers in
		// MentionActivity builds it.
		return fetchGroupUsers((String[]) params);
	}

	protected ApiResult fetchGroupUsers(String... params) throws StateException {
		return QingApi.listGroupMembers(QingApp.getSession(),
				params[0], null);
	}
}
