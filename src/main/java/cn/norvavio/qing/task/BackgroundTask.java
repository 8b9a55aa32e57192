/*
 * Runs a subclass's doInBackground on an executor thread and posts progress and the final outcome
 * to a TaskCallback through an Android Handler. The constructor links a TaskWorker, the Callable
 * that calls doInBackground, to a TaskFutureImpl, and execute hands that future to the caller's
 * Executor. The worker marks the task started, computes the result and posts it itself; the
 * future's done hook posts only when the worker threw or never ran. Results travel as
 * ResultNotifier runnables and progress as ResultPoster runnables, both reading listener under
 * this object's lock. A result that finds no listener is parked in callbackState until setListener
 * supplies one.
 */
package cn.norvavio.qing.task;

import android.os.Handler;
import android.util.Log;

import cn.norvavio.qing.g.exception.QingException;
import cn.norvavio.qing.journal.Throttle;

import java.io.FileNotFoundException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台任务，在工作线程中执行{@link #doInBackground(Object...)}，并通过{@link #setHandler(Handler)}设置的{@link Handler}回调结果。
 *
 * 使用顺序：
 * <ol>
 * <li>继承一个子类，并且实现{@link #doInBackground(Object...)}</li>
 * <li>调用{@link #setHandler(Handler)}</li>
 * <li>调用{@link #setProgress(int)},
 * {@link #setArguments(Object...)},
 * {@link #setListener(cn.norvavio.qing.task.TaskCallback)}</li>
 * <li>调用{@link #execute(Executor)}来执行任务</li>
 * </ol>
 */
public abstract class BackgroundTask {

    /**
     * 在工作线程中执行{@link #doInBackground(Object...)}的对象。
     */
    BaseCallableTask worker;

    /**
     * {@link #worker}的外一层封装。
     */
    BackgroundTaskFuture future;

    /**
     * 标记任务是否已被取消。
     */
    private AtomicBoolean cancelled;

    /**
     * Set by setHandler; while it is null, postResult and postCompletion queue nothing, so a
     * result produced before a handler is set is lost rather than parked as waiting.
     */
    private volatile Handler handler = null;

    private String taskName = null;

    /**
     * Stays -1 until setStartId is called; the services pass it to stopSelf when the task
     * finishes.
     */
    private int startId = -1;

    /** 任务回调 */
    volatile TaskCallback listener = null;

    /**
     * TaskWorker.call sets this before doInBackground runs, and dispatchResult checks it, so the
     * future's done hook posts a result only for a task whose worker never started, such as one
     * cancelled while still queued.
     */
    final AtomicBoolean started = new AtomicBoolean();

    /**
     * ResultNotifier moves the state to NOTIFIED after calling a listener, or to WAITTING when
     * there was none.
     */
    final static int LISTENER_READY = 1;

    final static int LISTENER_NOTIFIED = 2;

    /** 当没有目标{@link #listener} 时使用. */
    final static int LISTENER_WAITTING = 3;

    /**
     * 结果回调的状态.
     */
    final AtomicInteger callbackState = new AtomicInteger(LISTENER_READY);

    /**
     * TaskWorker resets this before doInBackground and pauses it afterwards, whether
     * doInBackground returns or throws.
     */
    final Throttle progressTracker = new Throttle();

    public BackgroundTask(AtomicBoolean cancelled) {
        assert null != cancelled;
        // Passing one AtomicBoolean to several tasks makes cancel on any of them mark all of them
        // cancelled.
        this.cancelled = cancelled;
        worker = new TaskWorker(this);
        future = new TaskFutureImpl(this, worker);
    }

    public BackgroundTask() {
        this(new AtomicBoolean());
    }

    /**
     * 设置进度更新的最小间隔.
     */
    public void setProgress(int miniProgressUpdateInterval) {
        progressTracker.setMinInterval(miniProgressUpdateInterval);
    }

    /**
     * 设置回调任务结果和进度时使用的{@link Handler}。
     */
    public void setHandler(Handler handler) {
        synchronized (this) {
            this.handler = handler;
        }
    }

    /**
     * 设置任务的名字。
     */
    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * 设置任务启动的id。
     */
    public void setStartId(int startId) {
        this.startId = startId;
    }

    /**
     * 获取由{@link #setTaskName(String)}设置的任务名字，{@link InteractTaskService}用它来查找任务。
     */
    public String getOwner() {
        return this.taskName;
    }

    /**
     * 获取和{@link #setStartId(int)}一样的ID.
     *
     * @return 没有初始化过ID的话，则返回-1。
     */
    public int getStartId() {
        return this.startId;
    }

    /**
     * 设置任务的参数.
     */
    public void setArguments(Object... args) {
        worker.args = args;
    }

    /**
     * 设置任务结果的回调。如果任务的结果之前因为没有回调而在等待，那么会重新获取结果并回调。
     */
    public void setListener(TaskCallback listener) {
        synchronized (this) {
            this.listener = listener;
            // Only a result that ResultNotifier parked as WAITTING is delivered again; in READY or
            // NOTIFIED state a new listener gets only later callbacks.
            if ((null != this.listener) && (LISTENER_WAITTING == callbackState.get())) {
                callbackState.set(LISTENER_READY);
                // The task has already finished at this point, so future.get returns at once, and
                // the delivery is posted to the handler instead of running under this lock.
                awaitResult();
            }
        }
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the future is cancelled, so TaskWorker, postResult and
        // ResultNotifier already see the task as cancelled when the cancellation outcome is
        // handled.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * 使用给定的{@link Executor}执行任务，返回任务本身.
     */
    public final BackgroundTask execute(Executor executor) {
        executor.execute(future);
        return this;
    }

    // ~~~ override

    protected abstract Object doInBackground(Object... args) throws QingException, FileNotFoundException;

    /**
     * 在工作线程中得到结果或异常后调用.
     */
    protected void onResult(Object result, Throwable error) {
    }

    // ~~~~ impl

    /**
     * 更新进度，通过{@link #setHandler(Handler)}设置的{@link Handler}调用
     * {@link cn.norvavio.qing.task.TaskCallback#onUpdate(Object)}方法。
     */
    public final void postResult(Object progress) {
        // Progress reported after cancel is dropped, and nothing is queued while no handler is
        // set.
        if (false == isCancelled()) {
            synchronized (this) {
                if (null != handler) {
                    handler.post(new ResultPoster(this, progress));
                }
            }
        }
    }

    void dispatchResult(Object result, Throwable error) {
        // When the worker has run, it has already posted its result through deliverResult, so this
        // skips a second post; only a task that never started gets its outcome here.
        if (false == started.get()) {
            deliverResult(result, error);
        }
    }

    /**
     * Returns the result unchanged so TaskWorker.call can post and return it in one expression.
     */
    Object deliverResult(Object result, Throwable error) {
        postCompletion(result, error);
        return result;
    }

    private void postCompletion(Object result, Throwable err) {
        synchronized (this) {
            if (null != handler) {
                handler.post(new ResultNotifier(this, result, err));
            }
        }
    }

    private void awaitResult() {
        try {
            deliverResult(future.get(), null);
        }
        catch (InterruptedException e) {
            // An interrupted wait posts nothing, so the listener gets no callback for this result.
            Log.w("InteractTask", e);

        }
        catch (ExecutionException e) {
            // there is a exception in background
            deliverResult(null, e.getCause());
        }
        catch (CancellationException e) {
            // A cancelled future is posted as a null result with no error; because cancel set the
            // flag first, ResultNotifier reports it through onCancel.
            deliverResult(null, null);
        }
    }

}
