/*
 * Background task whose work is written in runTask: doInBackground just delegates to it, and
 * QuanActivity calls onTaskError when it fails.
 */
package cn.norvavio.qing.ui.quan;

import cn.norvavio.qing.task.BackgroundTask;

public abstract class QuanTask extends BackgroundTask {
    @Override
    protected Object doInBackground(Object... params) {
        return runTask(params);
    }

    public abstract Object runTask(Object... params);

    public abstract void onTaskError(Throwable error, Object result);
}
