package cn.norvavio.qing.ui.login;

import android.os.Bundle;

/**
 * Takes the Weibo sign-in to the server as a "LoginTask" with provider "sina".
 */
class WeiboAuthListener implements com.weibo.sdk.android.WeiboAuthListener {
    final LoginActivity activity;

    WeiboAuthListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Bundle values) {
        // After onSaveInstanceState no dialog may be shown; onResume shows it.
        if (activity.stateSaved) {
            activity.showDialogOnResume = true;
        } else {
            activity.showLoginDialog();
        }
        XiaomiLoginTask task = new XiaomiLoginTask(values.getString("access_token"), values.getString("uid"), "sina");
        activity.taskManager.submit(activity, "LoginTask", task, true);
    }

    @Override
    public void onCancel() {
    }
}
