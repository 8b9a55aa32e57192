/*
 * Receives keyed task events: InteractTaskCallback sends progress to onTaskSuccess and every
 * finish to onTaskFailure.
 */
package cn.norvavio.qing.task;

public interface TaskListener {

    void onTaskSuccess(String key, BackgroundTask task, Object result);

    void onTaskFailure(String key, BackgroundTask task, Throwable error, Object result);
}
