/*
 * Cancel listener for the WPS password login's loading dialog; cancelling the dialog cancels the
 * background task registered as LoginWPSTask.
 */
package cn.norvavio.qing.ui.login;

import android.content.DialogInterface;

class CancelLoginListener implements DialogInterface.OnCancelListener {
    final WpsLoginActivity activity;

    CancelLoginListener(WpsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        activity.taskManager.cancelTask("LoginWPSTask");
    }
}
