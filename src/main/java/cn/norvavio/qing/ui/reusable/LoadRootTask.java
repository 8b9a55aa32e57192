/*
 * Background task with no state that fetches group creation info from
 * QingApi.getGroupCreationInfos using the current session, and returns that ApiResult. It reads no
 * arguments.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

public class LoadRootTask extends BackgroundTask {

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return request((String[]) params);
    }

    protected ApiResult request(String... params) throws StateException {
        return QingApi.getGroupCreationInfos(QingApp.getSession());
    }
}
