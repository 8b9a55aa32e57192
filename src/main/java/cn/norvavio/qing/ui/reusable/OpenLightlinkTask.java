/*
 * Background task that updates the link with the stored id through QingApi.updateLink, with the
 * current session and always false as the last argument.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class OpenLightlinkTask extends BackgroundTask {

    /**
     * Public, so a result handler can read which link the result refers to.
     */
    public String linkId;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public OpenLightlinkTask(String linkId) {
        this.linkId = linkId;
        setProgress(600);
    }

    protected ApiResult request(String... params) throws StateException {
        return QingApi.updateLink(QingApp.getSession(), linkId, false);
    }
}
