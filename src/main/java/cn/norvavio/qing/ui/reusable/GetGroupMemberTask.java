/*
 * Background task that fetches a single member record of a group through QingApi.getGroupMember,
 * using the group and member ids given at construction and the current session.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class GetGroupMemberTask extends BackgroundTask {

    private String groupId = null;
    private String memberId = null;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public GetGroupMemberTask(String groupId, String memberId) {
        this.groupId = groupId;
        this.memberId = memberId;
    }

    /**
     * The API result is returned as is, and no isOk check happens here.
     */
    protected ApiResult request(String... params) throws StateException {
        return QingApi.getGroupMember(QingApp.getSession(), groupId,
                memberId);
    }
}
