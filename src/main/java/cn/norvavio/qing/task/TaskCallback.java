/*
 * Listener for a BackgroundTask: ResultNotifier calls onFinish first and then one outcome method,
 * and ResultPoster calls onUpdate for progress.
 */
package cn.norvavio.qing.task;

public interface TaskCallback {

    /**
     * 执行成功
     */
    void onSuccess(Object result);

    /**
     * 任务被取消时的回调
     */
    void onCancel();

    /**
     * 任务执行时抛出异常
     */
    void onError(Throwable t);

    /**
     * 任务中途进行回调
     */
    void onUpdate(Object progress);

    /**
     * 任务执行完之后回调，比onSuccess先执行
     */
    void onFinish(Object result, Throwable error);
}
