/*
 * Background task that sets a member's role in a group via QingApi.setMemberRole, using the group
 * id, member id and role string fixed at construction plus the current session. The ApiResult is
 * returned unchanged.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class RestoreTask extends BackgroundTask {

    private String groupId = null;
    private String memberId = null;
    private String role = null;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public RestoreTask(String groupId, String memberId, String role) {
        this.groupId = groupId;
        this.memberId = memberId;
        this.role = role;
    }

    protected ApiResult request(String... params) throws StateException {
        return QingApi.setMemberRole(QingApp.getSession(), groupId, memberId,
                role);
    }
}
