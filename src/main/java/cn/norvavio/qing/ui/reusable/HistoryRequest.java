/*
 * Background task that loads one history record by id via QingApi.getHistoryRecord with the
 * current session. The record id is final and is set once in the constructor, which also calls
 * setProgress(600).
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class HistoryRequest extends BackgroundTask {

    private final String recordId;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public HistoryRequest(String recordId) {
        this.recordId = recordId;

        setProgress(600);
    }

    protected ApiResult request(String... params) throws StateException {
        return QingApi.getHistoryRecord(QingApp.getSession(), recordId);
    }
}
