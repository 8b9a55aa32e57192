/*
 * When the dialog it is attached to is cancelled, cancels the activity's task registered as
 * "MembersLinkTask", so cancelling the dialog also cancels that work.
 */
package cn.norvavio.qing.ui.quan;

import android.content.DialogInterface;

class CreateGroupFinishCancelListener implements DialogInterface.OnCancelListener {
    final CreateGroupFinishActivity activity;

    CreateGroupFinishCancelListener(CreateGroupFinishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.taskManager.cancelTask("MembersLinkTask");
    }
}
