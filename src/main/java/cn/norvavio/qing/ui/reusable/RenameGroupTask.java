/*
 * Background task that renames a group through QingApi.renameGroup with the current session, using
 * the group id and new name given at construction.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class RenameGroupTask extends BackgroundTask {

    private String groupId = null;
    private String newName = null;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public RenameGroupTask(String groupId, String newName) {
        this.groupId = groupId;
        this.newName = newName;
    }

    protected ApiResult request(String... params) throws StateException {
        return QingApi.renameGroup(QingApp.getSession(), groupId, newName);
    }

    /**
     * Returns the name that was sent, so a handler can read it after the call completes.
     */
    public String getNewName() {
        return this.newName;
    }
}
