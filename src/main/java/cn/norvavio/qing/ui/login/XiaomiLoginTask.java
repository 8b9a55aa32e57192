/*
 * Background task that logs in with third-party credentials through QingApi.loginThirdParty and
 * returns the ApiResult, whose data LoginActivity reads as a Session. It serves two providers:
 * xiaomi, with the access token and mac key from the auth result, and wps, with an empty token and
 * the thirdid in the mac key slot.
 */
package cn.norvavio.qing.ui.login;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.util.AuthHelper;

class XiaomiLoginTask extends BackgroundTask {
    private String accessToken;
    private String macKey;
    private String provider;

    @Override
    protected Object doInBackground(Object... args) throws StateException {
        return login((String[]) args);
    }

    XiaomiLoginTask(String accessToken, String macKey, String provider) {
        this.accessToken = accessToken;
        this.macKey = macKey;
        this.provider = provider;
    }

    protected ApiResult login(String... params) throws StateException {
        // The API receives macKey before accessToken, the reverse of the constructor order.
        return QingApi.loginThirdParty(AuthHelper.createAuthInfo(), macKey, accessToken, provider);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return super.cancel(mayInterruptIfRunning);
    }
}
