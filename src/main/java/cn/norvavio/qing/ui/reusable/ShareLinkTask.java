/*
 * Background task that removes a member from a group through QingApi.removeGroupMember, with the
 * group and member ids given at construction and the current session, and returns that ApiResult.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class ShareLinkTask extends BackgroundTask {

    private String groupId = null;
    private String memberId = null;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public ShareLinkTask(String groupId, String memberId) {
        this.groupId = groupId;
        this.memberId = memberId;
    }

    protected ApiResult request(String... params) throws StateException {
        return QingApi.removeGroupMember(QingApp.getSession(), groupId, memberId);
    }
}
