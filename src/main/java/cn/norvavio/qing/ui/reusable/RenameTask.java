/*
 * Background task that renames one file through QingApi.renameFile, sending the file id and the
 * new name with the current session. All of its values are final and are set once in the
 * constructor.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class RenameTask extends BackgroundTask {

    private final String fileId;
    private final String newName;
    private final String parentId;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public RenameTask(String fileId, String newName, String parentId) {
        this.fileId = fileId;
        this.newName = newName;
        this.parentId = parentId;
    }

    protected ApiResult request(String... params) throws StateException {
        return QingApi.renameFile(QingApp.getSession(), fileId, newName);
    }
}
