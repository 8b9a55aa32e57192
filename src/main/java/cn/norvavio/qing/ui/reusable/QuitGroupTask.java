/*
 * Background task that calls QingApi.quitGroup with the current session for the group whose id was
 * given at construction, and returns that call's ApiResult.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class QuitGroupTask extends BackgroundTask {

    private String groupId = null;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public QuitGroupTask(String groupId) {
        this.groupId = groupId;
    }

    protected ApiResult request(String... params) throws StateException {
        return QingApi.quitGroup(QingApp.getSession(), groupId);
    }
}
