/*
 * Background task that deletes the group whose id was given at construction, via
 * QingApi.deleteGroup with the current app session, and returns that call's ApiResult unchanged.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class DeleteGroupTask extends BackgroundTask {

    private String groupId = null;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public DeleteGroupTask(String groupId) {
        this.groupId = groupId;
    }

    /**
     * The varargs are not read. The group id comes only from the constructor.
     */
    protected ApiResult request(String... params) throws StateException {
        return QingApi.deleteGroup(QingApp.getSession(), groupId);
    }
}
