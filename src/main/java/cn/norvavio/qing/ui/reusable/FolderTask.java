/*
 * Background task that deletes the single file with the id given at construction, through
 * QingApi.deleteFile and the current session.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class FolderTask extends BackgroundTask {

    private final String fileId;
    private final String extra;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public FolderTask(String fileId, String extra) {
        this.fileId = fileId;
        this.extra = extra;
    }

    /**
     * The varargs are not read. The id comes from the constructor.
     */
    protected ApiResult request(String... params) throws StateException {
        return QingApi.deleteFile(QingApp.getSession(), fileId);
    }
}
