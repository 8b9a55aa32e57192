/*
 * Background task that adds a user to a shared link, by link id when one is present and otherwise
 * by share id. The fromLink flag is only stored, and it is exposed through a getter, with the link
 * id, for whoever handles the result.
 */
package cn.norvavio.qing.ui.reusable;

import android.text.TextUtils;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class ReceiveLightlinkTask extends BackgroundTask {

    private final String linkId;
    private final String shareId;
    private final String userId;
    private final boolean fromLink;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public ReceiveLightlinkTask(String linkId, String shareId, String userId, boolean fromLink) {
        this.linkId = linkId;
        this.shareId = shareId;
        this.userId = userId;
        this.fromLink = fromLink;

        setProgress(600);
    }

    public boolean isFromLink() {
        return this.fromLink;
    }

    public String getLinkId() {
        return this.linkId;
    }

    protected ApiResult request(String... params) throws StateException {
        // A non-empty link id wins: when both ids are set, joinLink runs and shareId is ignored.
        // When linkId is null or "", addLinkMember is called with the share id.
        if (!TextUtils.isEmpty(linkId)) {
            return QingApi.joinLink(QingApp.getSession(), linkId, userId);
        } else {
            return QingApi.addLinkMember(QingApp.getSession(), shareId, userId);
        }
    }
}
