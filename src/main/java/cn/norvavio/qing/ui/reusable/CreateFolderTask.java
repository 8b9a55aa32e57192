/*
 * Task whose doInBackground calls QingApi.createFolder with the current session and the parent id,
 * name and owner id fixed at construction, returning that ApiResult; a StateException propagates
 * out.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;

public class CreateFolderTask extends BackgroundTask {
    private String parentId;
    private String name;
    private String ownerId;

    @Override
    protected Object doInBackground(Object... params) throws StateException {
        // The cast fails unless the arguments arrive as a String array, and create ignores them
        // anyway.
        return create((String[]) params);
    }

    public CreateFolderTask(String parentId, String name, String ownerId) {
        this.parentId = parentId;
        this.name = name;
        this.ownerId = ownerId;
    }


    protected ApiResult create(String... path) throws StateException {
        return QingApi.createFolder(QingApp.getSession(), parentId, name, ownerId);
    }
}
