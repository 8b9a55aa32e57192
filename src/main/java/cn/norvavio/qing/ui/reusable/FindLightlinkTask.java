/*
 * Background task that fetches a link's details with QingApi.getLink for the link id fixed at
 * construction, using the current session, and returns that ApiResult unchanged.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class FindLightlinkTask extends BackgroundTask {

    private final String linkId;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public FindLightlinkTask(String linkId) {
        this.linkId = linkId;
        setProgress(600);
    }

    protected ApiResult request(String... params) throws StateException {
        return QingApi.getLink(QingApp.getSession(), linkId);
    }
}
