/*
 * Background task that sends a key/value remark for the item with the stored id through
 * QingApi.addRemark, using the current session.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class FileInfoTask extends BackgroundTask {

    private String id;
    private String key;
    private String value;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    public FileInfoTask(String id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }

    /**
     * The varargs passed at execution are ignored. All three values are fixed at construction.
     */
    protected ApiResult request(String... params) throws StateException {
        return QingApi.addRemark(QingApp.getSession(), id, key, value);
    }
}
