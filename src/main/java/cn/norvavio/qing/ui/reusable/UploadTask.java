/*
 * Background task that fetches remarks on a card within a group through QingApi.listCardRemarks,
 * paging by a cursor and a limit given at construction.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class UploadTask extends BackgroundTask {

    private String groupId;
    private String cardId;
    private String cursor;
    /**
     * The limit is a boxed Long, so a null limit is passed through to listCardRemarks as is.
     */
    private Long limit;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public UploadTask(String groupId,
            String cardId, String cursor, Long limit) {
        setProgress(600);

        this.groupId = groupId;
        this.cardId = cardId;
        this.cursor = cursor;
        this.limit = limit;
    }

    protected ApiResult request(String... params) throws StateException {
        return QingApi.listCardRemarks(QingApp.getSession(), groupId, cardId,
                cursor, limit);
    }
}
