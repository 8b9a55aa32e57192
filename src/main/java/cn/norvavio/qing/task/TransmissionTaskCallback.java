/*
 * Task callback for transfer requests that forwards progress and completion to TransferTaskManager
 * work on its ioExecutor. Progress queues a finish notice and then an update notice. Completion
 * removes the task from the manager by name and queues one notice chosen by the request type.
 */
package cn.norvavio.qing.task;

import cn.norvavio.qing.http.request.ApiResult;

class TransmissionTaskCallback extends DefaultTaskCallback {

    TypedRequest request;
    private String taskName;
    private TransferTaskManager manager;

    public TransmissionTaskCallback(String taskName, TypedRequest request) {
        this.taskName = taskName;
        this.request = request;
    }

    /**
     * Until a manager is set, onFinish does nothing.
     */
    public void setManager(TransferTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUpdate(Object progress) {
        TransferTaskManager.ioExecutor.execute(new ManagerFlushRunnable(this));
        TransferTaskManager.ioExecutor.execute(new ManagerStateRunnable(this));
    }

    @Override
    public void onFinish(Object args, Throwable error) {
        if (manager != null) {
            // Runs on every finish, with or without an error; a request type other than download
            // or upload only removes the task.
            manager.removeTask(taskName, false);

            if (request.type == RequestType.RequestType_download) {
                onDownloadFailed((ApiResult) args, error);
            } else if (request.type == RequestType.RequestType_upload) {
                onUploadFailed(args, error);
            }
        }
    }

    private void onUploadFailed(Object result, Throwable error) {
        TransferTaskManager.ioExecutor.execute(new ManagerStateRunnable(this));
    }

    /**
     * Called for every download finish, whether it succeeded or not.
     */
    private void onDownloadFailed(ApiResult result, Throwable error) {
        TransferTaskManager.ioExecutor.execute(new ManagerFlushRunnable(this));
    }

}
