/*
 * Background task that logs in with a WPS username and password through QingApi.loginWithPassword
 * and returns its ApiResult. The credentials are fixed at construction and sent with the value
 * from AuthHelper.createAuthInfo(). Cancelling is left to BackgroundTask.
 */
package cn.norvavio.qing.ui.login;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.util.AuthHelper;

class WpsLoginTask extends BackgroundTask {
    private String username;
    private String password;

    @Override
    protected Object doInBackground(Object... args) throws StateException {
        return login((String[]) args);
    }

    public WpsLoginTask(String username, String password) {
        this.username = username;
        this.password = password;
    }

    protected ApiResult login(String... params) throws StateException {
        return QingApi.loginWithPassword(AuthHelper.createAuthInfo(), username, password);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return super.cancel(mayInterruptIfRunning);
    }
}
