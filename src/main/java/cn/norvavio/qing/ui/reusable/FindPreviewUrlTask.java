/*
 * Background task that requests preview data for a file identified by both its id and its hash,
 * via QingApi.getPreview. Unlike the sibling tasks, it authenticates with auth info from
 * AuthHelper.createAuthInfo() rather than with the app session.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.util.AuthHelper;

public class FindPreviewUrlTask extends BackgroundTask {

    private String fileId;
    private String fileHash;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public FindPreviewUrlTask(String fileId, String fileHash) {
        this.fileId = fileId;
        this.fileHash = fileHash;
        setProgress(600);
    }

    protected ApiResult request(String... params) throws StateException {
        // The auth info is created each time request runs, not at construction.
        return QingApi.getPreview(AuthHelper.createAuthInfo(), fileId, fileHash);
    }
}
