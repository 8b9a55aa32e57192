/*
 * Background task that asks QingApi.getGroupJoinUrl for the join URL of the group whose id was
 * passed in, using the current session, and returns that ApiResult.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class GetTask extends BackgroundTask {

    private String groupId;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public GetTask(String groupId) {
        this.groupId = groupId;
    }

    protected ApiResult request(String... params) throws StateException {
        return QingApi.getGroupJoinUrl(QingApp.getSession(), groupId);
    }
}
