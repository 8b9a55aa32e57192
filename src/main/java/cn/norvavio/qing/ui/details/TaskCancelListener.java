/*
 * When a loading dialog is cancelled, this cancels the task stored under the same name in the
 * fragment's taskManager. The manager is read at cancel time, not when the listener is built.
 */
package cn.norvavio.qing.ui.details;

import android.content.DialogInterface;

class TaskCancelListener implements DialogInterface.OnCancelListener {

    final LightlinkShareFragment2 fragment;
    private String taskName;

    public TaskCancelListener(LightlinkShareFragment2 fragment, String taskName) {
        this.fragment = fragment;
        this.taskName = taskName;
    }

    @Override
	public void onCancel(DialogInterface dialog) {
		fragment.taskManager.cancelTask(taskName);
	}

}
