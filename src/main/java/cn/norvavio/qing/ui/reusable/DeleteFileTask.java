/*
 * Task whose doInBackground calls QingApi.createGroup with the current session and the parent id
 * and file name given at construction, returning that ApiResult; a StateException propagates out.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;

public class DeleteFileTask extends BackgroundTask {
    private String parentId;
    private String fileName;

    @Override
    protected Object doInBackground(Object... params) throws StateException {
        // Any arguments must form a String array for this cast, and delete does not read them.
        return delete((String[]) params);
    }

    public DeleteFileTask(String parentId, String fileName) {
        this.parentId = parentId;
        this.fileName = fileName;
    }


    protected ApiResult delete(String... path) throws StateException {
        return QingApi.createGroup(QingApp.getSession(), parentId, fileName);
    }
}
