/*
 * Starts group creation on click only when the typed name passes the activity's validation and no
 * task is registered under "new_group_task", so a tap while that task is still registered does
 * nothing.
 */
package cn.norvavio.qing.ui.quan;

import android.view.View;

class CreateGroupClickListener implements View.OnClickListener {
    final CreateGroupActivity activity;

    CreateGroupClickListener(CreateGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View event) {
        if (activity.validateName(activity.nameEdit.getText())
                && activity.taskManager.getTask("new_group_task") == null) {
            activity.createGroup();
        }
    }
}
