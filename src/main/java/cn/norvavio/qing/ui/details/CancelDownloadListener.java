/*
 * Cancels the task named "task_download_file" when the dialog is cancelled; DownloadHelper sets it
 * on its progress dialog, which uses the same tag.
 */
package cn.norvavio.qing.ui.details;

import android.content.DialogInterface;

import cn.norvavio.qing.task.InteractTaskManager;

final class CancelDownloadListener implements DialogInterface.OnCancelListener {
    final InteractTaskManager taskManager;

    CancelDownloadListener(InteractTaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        taskManager.cancelTask("task_download_file");
    }
}
