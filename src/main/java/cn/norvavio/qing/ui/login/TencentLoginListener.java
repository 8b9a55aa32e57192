package cn.norvavio.qing.ui.login;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Takes the QQ sign-in to the server as a "LoginTask" with provider "qq".
 */
class TencentLoginListener implements IUiListener {
    final LoginActivity activity;

    TencentLoginListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object response) {
        JSONObject json = (JSONObject) response;
        // After onSaveInstanceState no dialog may be shown; onResume shows it.
        if (activity.stateSaved) {
            activity.showDialogOnResume = true;
        } else {
            activity.showLoginDialog();
        }
        XiaomiLoginTask task = new XiaomiLoginTask(json.optString("access_token"), json.optString("openid"), "qq");
        activity.taskManager.submit(activity, "LoginTask", task, true);
    }

    @Override
    public void onError(UiError error) {
        activity.showCrouton(error.errorMessage, 0);
    }

    @Override
    public void onCancel() {
    }
}
