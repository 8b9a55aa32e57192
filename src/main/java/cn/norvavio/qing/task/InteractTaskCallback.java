/*
 * Bridges one keyed background task to its InteractTaskManager: progress and finish events go to
 * the manager's listener, and a finished task is dropped from the manager's map.
 */
package cn.norvavio.qing.task;

class InteractTaskCallback extends DefaultTaskCallback {
    BackgroundTask task;
    private String key;
    private InteractTaskManager manager;

    public InteractTaskCallback(String key, BackgroundTask task) {
        this.key = key;
        this.task = task;
    }

    public void setManager(InteractTaskManager manager) {
        this.manager = manager;
    }

    private InteractTaskManager getManager() {
        return this.manager;
    }

    /**
     * Progress reaches the listener through onTaskSuccess, with the progress value passed as the
     * result; while detached from a manager nothing is sent.
     */
    @Override
    public void onUpdate(Object progress) {
        InteractTaskManager manager = this.getManager();
        if (manager != null && manager.listener != null) {
            TaskListener listener = manager.listener;
            listener.onTaskSuccess(this.key, this.task, progress);
        }
    }

    /**
     * Every finish goes to onTaskFailure whether error is null or not, so listeners tell outcomes
     * apart by error.
     */
    @Override
    public void onFinish(Object result, Throwable error) {
        InteractTaskManager manager = this.getManager();
        if (manager != null) {
            if (manager.listener != null) {
                manager.listener.onTaskFailure(this.key, this.task, error, result);
            }
            // Removes without cancelling, and only while the key still maps to this task, so a
            // newer task under the same key stays registered.
            if (this.task == manager.getTask(this.key)) {
                manager.removeTask(this.key, false);
            }
        }
    }
}
