/*
 * Background task that fetches one card, addressed by its card id within a group, through
 * QingApi.getCard using the current session.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class GetCardInfoTask extends BackgroundTask {

    private final String cardId;
    private final String groupId;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public GetCardInfoTask(String cardId, String groupId) {
        this.cardId = cardId;
        this.groupId = groupId;
        setProgress(600);
    }

    /**
     * Lets a caller that receives the result match it to the card that was requested.
     */
    public String getCardId() {
        return this.cardId;
    }

    protected ApiResult request(String... params) throws StateException {
        return QingApi.getCard(QingApp.getSession(), cardId, groupId);
    }
}
