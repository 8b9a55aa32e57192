/*
 * Background task that deletes a batch of files in one QingApi.deleteFiles call. It passes the
 * file ids together with the parent id, type and tags captured at construction, plus the current
 * session.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class DeleteTask extends BackgroundTask {

    private String[] fileIds;
    private String parentId;
    private String type;
    private String[] tags;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public DeleteTask(String[] fileIds, String parentId, String type, String[] tags) {
        this.fileIds = fileIds;
        this.parentId = parentId;
        this.type = type;
        this.tags = tags;
    }

    /**
     * The constructor stores the caller's arrays without copying them, so edits to those arrays
     * before the task runs reach this request.
     */
    protected ApiResult request(String... params) throws StateException {
        return QingApi.deleteFiles(QingApp.getSession(), fileIds, parentId, type, tags);
    }
}
