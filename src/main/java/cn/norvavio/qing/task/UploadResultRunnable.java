/*
 * Main-thread runnable that applies a finished upload's outcome to TransferTaskManager while
 * holding the manager's lock. A success removes the item from the upload list. When the user is to
 * be notified, a success also removes the task by its key and then switches the notification: it
 * shows upload status if unfinished uploads remain and cancels the notice otherwise. Finally the
 * manager's update listener is called when one is set.
 */
package cn.norvavio.qing.task;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.ui.transmission.TransmissionNotifier;
import cn.norvavio.qing.ui.transmission.upload.UploadTask;

class UploadResultRunnable implements Runnable {

    private UploadTask item;
    private Boolean success;
    private boolean notifyListener;

    public UploadResultRunnable(Boolean success, UploadTask item, boolean notifyListener) {
        this.item = item;
        this.success = success;
        this.notifyListener = notifyListener;
    }

    @Override
    public void run() {
        synchronized (TransferTaskManager.instance) {
            // Failed uploads stay in the upload list so they remain visible as unfinished.
            if (success) {
                TransferTaskManager.instance.uploadList.removeItem(item);
            }

            if (notifyListener) {// 通知用户
                if (success) {
                    TransferTaskManager.instance.removeTask(item.taskKey, true);

                    if (TransferTaskManager.instance.uploadList.hasUnfinished()) {
                        TransmissionNotifier.showUploadStatus(QingApp.getInstance());
                    } else {
                        TransmissionNotifier.cancelUploadNotice(QingApp.getInstance());
                    }
                }
                if (TransferTaskManager.instance.updateListener != null) {
                    TransferTaskManager.instance.updateListener.onFailure(success);
                }
            } else {
                if (TransferTaskManager.instance.updateListener != null) {
                    TransferTaskManager.instance.updateListener.onSuccess(success);
                }
            }
        }
    }

}
