/*
 * FutureTask whose done hook, which runs after the callable returns, throws or is cancelled,
 * routes the outcome back to the owning BackgroundTask.
 */
package cn.norvavio.qing.task;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * 任务的FutureTask封装，携带{@link BackgroundTask}。
 */
class TaskFutureImpl extends BackgroundTaskFuture {

    /**
     * 执行任务的task.
     */
    final BackgroundTask owner;

    TaskFutureImpl(BackgroundTask owner, Callable callable) {
        super(callable);
        this.owner = owner;
    }

    @Override
    protected void done() {
        try {
            // get does not block here because the future is complete; dispatchResult posts only
            // when the worker never ran, since TaskWorker posts its own result.
            owner.dispatchResult(get(), null);
        }
        catch (InterruptedException e) {
            // An interrupted get posts nothing. A thrown exception is always posted as its cause,
            // because the worker threw before reaching its own post.
            Log.w("InteractTask", e);
        }
        catch (ExecutionException e) {
            // there is a exception in background
            owner.deliverResult(null, e.getCause());
        }
        catch (CancellationException e) {
            owner.dispatchResult(null, null);
        }
    }

    @Override
    public BackgroundTask getOwner() {
        return owner;
    }

}
