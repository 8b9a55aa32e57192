/*
 * Pool that, after each job, reports the job's owning task as finished to InteractTaskService;
 * every job must be a BackgroundTaskFuture.
 */
package cn.norvavio.qing.task;

final class InteractTaskExecutor extends InteractThreadPool {
    InteractTaskExecutor(int coreThreads, int linger) {
        super(coreThreads, linger);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        InteractTaskService.finishTask(((BackgroundTaskFuture) r).getOwner());
    }
}
