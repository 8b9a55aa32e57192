/*
 * Base activity that runs QuanTask work through an InteractTaskManager and is itself that
 * manager's TaskListener. onCreate creates the manager, so startTask can only be used after it has
 * run. A failure of a QuanTask is passed back to that task's onTaskError, and successes are
 * ignored unless a subclass overrides onTaskSuccess.
 */
package cn.norvavio.qing.ui.quan;

import android.os.Bundle;

import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;

public abstract class QuanActivity extends BaseActivity implements TaskListener {
    protected InteractTaskManager taskManager;

    protected void startTask(String taskName, QuanTask task, Boolean allowDuplicate) {
        taskManager.submit(this, taskName, task, allowDuplicate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskManager = InteractTaskManager.getInstance(this, this);
    }

    @Override
    public void onTaskSuccess(String taskName, BackgroundTask task, Object result) {

    }

    @Override
    public void onTaskFailure(String taskName, BackgroundTask task, Throwable error, Object result) {
        // Failures of any other BackgroundTask type are dropped without any handling.
        if (task instanceof QuanTask) {
            ((QuanTask) task).onTaskError(error, result);
        }
    }
}
