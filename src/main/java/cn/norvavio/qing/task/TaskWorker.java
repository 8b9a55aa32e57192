/*
 * Callable that TaskFutureImpl runs on the executor thread: it marks the task started, lowers the
 * thread priority, runs doInBackground and posts the outcome.
 */
package cn.norvavio.qing.task;

import android.os.Process;

import cn.norvavio.qing.g.exception.QingException;

import java.io.FileNotFoundException;

/**
 * 在工作线程中执行{@link BackgroundTask#doInBackground(Object...)}的对象，参考{@link BackgroundTask}的执行逻辑.
 */
class TaskWorker extends BaseCallableTask {

    /**
     * 执行任务的对象.
     */
    final BackgroundTask owner;

    TaskWorker(BackgroundTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Object call() throws QingException, FileNotFoundException {
        // Set first, so TaskFutureImpl.done sees a started task and leaves the posting of the
        // result to this method.
        owner.started.set(true);
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Object result = null;
        owner.progressTracker.reset();
        try {
            result = owner.doInBackground(args);
            owner.progressTracker.pause();
        } catch (Exception e) {
            owner.progressTracker.pause();

            // On an uncancelled task the failure goes to onResult and is rethrown, so the future
            // completes exceptionally and done posts the cause. After cancel the exception is
            // dropped, and the code below posts a null result, which ResultNotifier reports as
            // onCancel.
            if (false == owner.isCancelled()) {
                owner.onResult(null, e);
                throw e;
            }
        }
        owner.onResult(result, null);
        return owner.deliverResult(result, null);
    }

}
