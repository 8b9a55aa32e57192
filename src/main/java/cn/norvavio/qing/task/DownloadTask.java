/*
 * BackgroundTask that performs one download through TransferTaskManager and posts the outcome to
 * the main handler as a DownloadResultRunnable.
 */
package cn.norvavio.qing.task;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.ui.transmission.download.DownloadTask2;
import cn.norvavio.qing.ui.transmission.download.cloud.CloudDownloadTask;

class DownloadTask extends BackgroundTask {
    
    private DownloadTask2 item;

    private boolean notifyListener;

    @Override
    protected Object doInBackground(Object... args) {
        Boolean success = doDownload((String[]) args);
        return success;
    }

    @Override
    protected void onResult(Object result, Throwable error) {
        // Only Boolean.TRUE counts as success, so the null result of an error or a cancel becomes
        // false. TaskWorker calls this on the worker thread.
        Boolean success = Boolean.TRUE.equals(result);
        notifyResult(success, error);
    }

    public DownloadTask(DownloadTask2 item, boolean notifyListener) {
        this.item = item;
        this.notifyListener = notifyListener;
    }

    protected Boolean doDownload(String... url) {
        Boolean ret = false;
        // Cloud download items take the manager's cloud path; every other item takes the plain
        // download path.
        if (item instanceof CloudDownloadTask) {
            ret = TransferTaskManager.instance.doCloudDownload((CloudDownloadTask) item);
        } else {
            ret = TransferTaskManager.instance.doDownload(item);
        }
        return ret;
    }

    protected void notifyResult(Boolean success, Throwable error) {
        // Without a session the outcome is not posted, so this code leaves the download list and
        // notifications unchanged.
        if (QingApp.hasSession()) {
            TransferTaskManager.mainHandler.post(new DownloadResultRunnable(success, item, notifyListener));
        }
    }

}
