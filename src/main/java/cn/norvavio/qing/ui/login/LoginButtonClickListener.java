/*
 * Click handler for the WPS password form. It checks that both fields are filled and that a
 * network is available, then shows a non-cancelable loading dialog and submits a WpsLoginTask
 * under LoginWPSTask.
 */
package cn.norvavio.qing.ui.login;

import android.text.TextUtils;
import android.view.View;

import cn.norvavio.qing.R;
import cn.norvavio.qing.net.ConnectionUtil;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.ui.reusable.LoadingDialog;

class LoginButtonClickListener implements View.OnClickListener {
    final WpsLoginActivity activity;

    LoginButtonClickListener(WpsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Disabled up front to block double submits; each early exit re-enables it here, and after
        // a submit WpsLoginActivity.onTaskFailure does.
        activity.loginButton.setEnabled(false);
        // Both fields must be non-empty; for example, a filled username with a blank password
        // falls to the else branch and shows the empty-password message.
        if (!TextUtils.isEmpty(activity.usernameField.getText().toString()) && !TextUtils.isEmpty(activity.passwordField.getText().toString())) {
            if (!ConnectionUtil.isNetworkAvailable(QingApp.getInstance())) {
                activity.showCrouton(activity.getString(R.string.network_error), 0);
                activity.loginButton.setEnabled(true);
            } else {
                LoadingDialog dialog = LoadingDialog.newInstance(activity.getString(R.string.state_login));
                dialog.setOnCancelListener(new CancelLoginListener(activity));
                dialog.setCancelable(false);
                // The dialog tag equals the task name, because WpsLoginActivity finds the dialog
                // by that tag to dismiss it.
                dialog.show(activity.getSupportFragmentManager(), "LoginWPSTask");
                WpsLoginTask loginWpsTask = new WpsLoginTask(activity.usernameField.getText().toString(), activity.passwordField.getText().toString());
                activity.taskManager.submit(activity, "LoginWPSTask", loginWpsTask, true);
            }
        } else {
            activity.showCrouton(R.string.state_password_empty, 0);
            activity.loginButton.setEnabled(true);
        }
    }
}
