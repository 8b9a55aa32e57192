/*
 * Background task that either refreshes or checks a link code for a file, chosen by the refresh
 * flag. The force flag is passed on to whichever QingApi call runs.
 */
package cn.norvavio.qing.ui.reusable;

import android.text.TextUtils;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class OpenFileTask extends BackgroundTask {

    private String fileId;
    private boolean refresh;
    private boolean force;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public OpenFileTask(String fileId, boolean refresh, boolean force) {
        // Null or empty ids are rejected here, so a bad id fails at construction, before any
        // request is made.
        if (TextUtils.isEmpty(fileId)) {
            throw new IllegalArgumentException("fileid or sid CANNOT be null");
        }

        this.fileId = fileId;
        this.refresh = refresh;
        this.force = force;

        setProgress(600);
    }

    protected ApiResult request(String... params) throws StateException {
        ApiResult result;
        // When refresh is true, refreshLinkCode is called; when it is false, checkLinkCode is
        // called. Either way, force is forwarded unchanged.
        if (refresh) {
            result = QingApi.refreshLinkCode(QingApp.getSession(), fileId, force);
        } else {
            result = QingApi.checkLinkCode(QingApp.getSession(), fileId, force);
        }
        return result;
    }
}
