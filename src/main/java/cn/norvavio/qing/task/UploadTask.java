/*
 * BackgroundTask that performs one upload through TransferTaskManager and posts the outcome to the
 * main handler as an UploadResultRunnable.
 */
package cn.norvavio.qing.task;

import cn.norvavio.qing.app.QingApp;

class UploadTask extends BackgroundTask {

    /**
     * The item type has the same simple name as this class, so it has to be written fully
     * qualified.
     */
    private cn.norvavio.qing.ui.transmission.upload.UploadTask item;

    private boolean notifyListener;

    @Override
    protected Object doInBackground(Object... args) {
        Boolean success = doUpload((String[]) args);
        return success;
    }

    @Override
    protected void onResult(Object result, Throwable error) {
        // Only Boolean.TRUE counts as success, so the null result of an error or a cancel becomes
        // false; TaskWorker calls this on the worker thread.
        Boolean success = Boolean.TRUE.equals(result);
        notifyResult(success, error);
    }

    public UploadTask(cn.norvavio.qing.ui.transmission.upload.UploadTask item, boolean notifyListener) {
        this.item = item;
        this.notifyListener = notifyListener;
    }

    protected Boolean doUpload(String... url) {
        Boolean ret = false;
        ret = TransferTaskManager.instance.doUpload(item);
        return ret;
    }

    protected void notifyResult(Boolean success, Throwable error) {
        // Without a session the outcome is not posted, and the upload list is left unchanged.
        if (QingApp.hasSession()) {
            TransferTaskManager.mainHandler.post(new UploadResultRunnable(success, item, notifyListener));
        }
      }
    
}
