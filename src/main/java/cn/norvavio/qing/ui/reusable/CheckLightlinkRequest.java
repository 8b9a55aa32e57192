/*
 * Background task that fetches link info for the stored link id through QingApi.getLinkInfo, using
 * the current app session. The share id is never sent. It is only kept so a caller can read it
 * back through getShareId alongside the result.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class CheckLightlinkRequest extends BackgroundTask {

    private final String linkId;
    private final String shareId;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public CheckLightlinkRequest(String linkId, String shareId) {
        this.linkId = linkId;
        this.shareId = shareId;

        setProgress(600);
    }

    public String getLinkId() {
        return this.linkId;
    }

    public String getShareId() {
        return this.shareId;
    }

    /**
     * The varargs are not read. The request is built only from the link id fixed at construction.
     */
    protected ApiResult request(String... params) throws StateException {
        return QingApi.getLinkInfo(QingApp.getSession(), linkId);
    }
}
