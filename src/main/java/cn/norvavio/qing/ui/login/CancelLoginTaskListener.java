/*
 * Cancel listener for LoginActivity's loading dialog; cancelling the dialog cancels the background
 * task submitted under the name LoginTask.
 */
package cn.norvavio.qing.ui.login;

import android.content.DialogInterface;

class CancelLoginTaskListener implements DialogInterface.OnCancelListener {
    final LoginActivity activity;

    CancelLoginTaskListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.taskManager.cancelTask("LoginTask");
    }
}
