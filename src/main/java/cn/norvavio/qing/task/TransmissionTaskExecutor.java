/*
 * Pool that, after each job, reports the job's owning task as finished to
 * TransmissionRequestTaskService; every job must be a BackgroundTaskFuture.
 */
package cn.norvavio.qing.task;

final class TransmissionTaskExecutor extends TransmissionThreadPool {
    TransmissionTaskExecutor(int coreThreads, int linger) {
        super(coreThreads, linger);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        TransmissionRequestTaskService.finishTask(((BackgroundTaskFuture) r).getOwner());
    }
}
