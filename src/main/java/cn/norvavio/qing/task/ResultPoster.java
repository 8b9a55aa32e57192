/*
 * Handler runnable that passes one progress value to the task's listener under the task's lock.
 * Progress that arrives while no listener is set is discarded, not kept for later.
 */
package cn.norvavio.qing.task;

/**
 * 将任务的当前进度更新到{@link android.os.Handler}所在线程的入口，参考{@link BackgroundTask#postResult(Object)}。
 */
class ResultPoster implements Runnable {

    /** 这个是任务类的引用. */
    final BackgroundTask owner;

    Object result;

    public ResultPoster(BackgroundTask owner, Object result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        synchronized (owner) {
            if (null != owner.listener) {
                owner.listener.onUpdate(result);
            }
        }
    }
}
