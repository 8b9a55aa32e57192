/*
 * Handler runnable that delivers a finished task's outcome to the task's current listener. Under
 * the task's lock it calls onFinish, then exactly one of onError, onCancel or onSuccess, with an
 * error taking precedence over cancellation. With no listener it marks the result as waiting, so
 * that setListener can deliver it again.
 */
package cn.norvavio.qing.task;

/**
 * 最后任务完成的回调，参考{@link BackgroundTask#deliverResult(Object, Throwable)}
 */
class ResultNotifier implements Runnable {
    /** 这个是任务类的引用. */
    final BackgroundTask owner;

    Object result;
    Throwable error;

    public ResultNotifier(BackgroundTask owner, Object result, Throwable error) {
        this.owner = owner;
        this.result = result;
        this.error = error;
    }

    @Override
    public void run() {
        // Locking the owner keeps setListener from swapping the listener or the callback state in
        // the middle of a delivery.
        synchronized (owner) {
            TaskCallback callback = owner.listener;
            if (null != callback) {
                callback.onFinish(result, error);
                if (null != error) {
                    callback.onError(error);
                }
                else if (owner.isCancelled()) {
                    callback.onCancel();
                }
                else {
                    callback.onSuccess(result);
                }
                owner.callbackState.set(BackgroundTask.LISTENER_NOTIFIED);
            }
            else {
                // mark as waiting listener
                owner.callbackState.set(BackgroundTask.LISTENER_WAITTING);
            }
        }
    }
}
