/*
 * Background task that first tries to read a group with the current session and, if that fails,
 * asks the API to join it. doInBackground passes its parameters on to fetchGroup, which records in
 * found whether the first read succeeded. After the task has run, callers read isFound to tell a
 * successful read from a join attempt, whose ApiResult is returned in its place.
 */
package cn.norvavio.qing.ui.quan;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;

class GroupFetchTask extends BackgroundTask {
    public final String groupId;
    private boolean found = false;

    public GroupFetchTask(String groupId) {
        this.groupId = groupId;
    }

    public boolean isFound() {
        return found;
    }

    protected ApiResult fetchGroup(Void... ignored) throws StateException {
        ApiResult result = QingApi.getGroup(QingApp.getSession(), groupId);

        if (result.isOk()) {
            found = true;
        } else {
            found = false;
            result = QingApi.joinGroup(QingApp.getSession(), groupId);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return fetchGroup((Void[]) params);
    }
}
