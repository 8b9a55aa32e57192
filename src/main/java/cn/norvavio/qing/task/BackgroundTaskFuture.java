/*
 * FutureTask base that exposes its owning BackgroundTask; TaskFutureImpl supplies the owner and
 * the completion handling.
 */
package cn.norvavio.qing.task;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 携带{@link BackgroundTask}的FutureTask。
 *
 */
public abstract class BackgroundTaskFuture extends FutureTask {

    public BackgroundTaskFuture(Callable callable) {
        super(callable);
    }

    public abstract BackgroundTask getOwner();

}
