/*
 * Background task that closes a link by share id or by link id, chosen by the flag fixed at
 * construction. In share-id mode, a missing share id is first looked up with getLink and stored in
 * the field. A second call to request then skips that lookup.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.sync.model.LightlinkInfo;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class CloseLightLinkTask extends BackgroundTask {

    private String linkId;
    private String shareId = null;
    private boolean useShareId;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public CloseLightLinkTask(String linkId, String shareId, boolean useShareId) {
        this.linkId = linkId;
        this.shareId = shareId;
        this.useShareId = useShareId;

        setProgress(600);
    }

    protected ApiResult request(String... params) throws StateException {
        if (useShareId) {
            if (shareId == null) {
                ApiResult result = QingApi.getLink(QingApp.getSession(), linkId);
                if (result.isOk()) {
                    LightlinkInfo info = (LightlinkInfo) result.data;
                    // The share id is cached here so that only the first call pays for the extra
                    // getLink round trip.
                    shareId = info.shareId;
                } else {
                    // A failed lookup is returned with its code, result and message but null data,
                    // and removeLink is not attempted.
                    return new ApiResult(result.code, result.result, result.msg, null);
                }
            }
            return QingApi.removeLink(QingApp.getSession(), shareId);
        } else {
            // Link-id mode ignores shareId entirely, even when one was given.
            return QingApi.deleteLink(QingApp.getSession(), linkId);
        }
    }
}
