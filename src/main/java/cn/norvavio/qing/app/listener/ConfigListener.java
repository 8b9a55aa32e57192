package cn.norvavio.qing.app.listener;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.c.model.CloudFileRef;
import cn.norvavio.qing.eventbus.EventBus;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.http.request.SignedRequest;
import cn.norvavio.qing.http.request.listener.ResultCallback;

/**
 * Sees every API result. A request whose key pair the server no longer accepts (HTTP 401) posts
 * a CloudFileRef with that key pair, and BaseActivity asks the user to log in again when it is
 * the current session's.
 */
public class ConfigListener implements ResultCallback {

    private final QingApp app;

    public ConfigListener(QingApp app) {
        this.app = app;
    }

    @Override
    public void onResult(SignedRequest request, ApiResult result) {
        if (result.code == 401 && request.getCredentials() != null) {
            EventBus.getDefault().post(new CloudFileRef(request.getCredentials()));
        }
    }
}
