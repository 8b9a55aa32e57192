/*
 * Background task that calls QingApi.loginSso with the current session and returns its ApiResult.
 * It takes no constructor arguments, and its request method takes Void varargs, which it does not
 * read.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class ListDevicesTask extends BackgroundTask {

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((Void[]) params);
    }

    protected ApiResult request(Void... params) throws StateException {
        return QingApi.loginSso(QingApp.getSession());
    }
}
