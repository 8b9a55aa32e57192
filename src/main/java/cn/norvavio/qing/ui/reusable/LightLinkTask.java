/*
 * Background task that lists one page of links in a folder, newest first by creation time, via
 * QingApi.listLinks and the current session.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class LightLinkTask extends BackgroundTask {

    private String folderId;
    private long limit;
    private long offset;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public LightLinkTask(long offset, String folderId, long limit) {
        setProgress(600);
        this.offset = offset;
        this.limit = limit;
        this.folderId = folderId;
    }

    /**
     * Lets a result handler know which page offset this task requested.
     */
    public long getOffset() {
        return this.offset;
    }

    protected ApiResult request(String... params) throws StateException {
       return QingApi.listLinks(QingApp.getSession(), offset, limit,
               folderId, "ctime", "desc");
    }
}
