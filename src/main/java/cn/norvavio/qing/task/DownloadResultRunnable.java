/*
 * Main-thread runnable that applies a finished download's outcome to TransferTaskManager while
 * holding the manager's lock. A success removes the item from the download list. When the user is
 * to be notified, a success also removes the task by its key and then switches the notification:
 * it shows download status if unfinished downloads remain and cancels the notice otherwise.
 * Finally the manager's finish listener is called when one is set.
 */
package cn.norvavio.qing.task;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.ui.transmission.TransmissionNotifier;
import cn.norvavio.qing.ui.transmission.download.DownloadTask2;

class DownloadResultRunnable implements Runnable {

    private DownloadTask2 item;
    private Boolean success;
    private boolean notifyListener;

    public DownloadResultRunnable(Boolean success, DownloadTask2 item, boolean notifyListener) {
        this.item = item;
        this.success = success;
        this.notifyListener = notifyListener;
    }

    @Override
    public void run() {
        synchronized (TransferTaskManager.instance) {
            // Failed downloads stay in the download list so they remain visible as unfinished.
            if (success) {
                TransferTaskManager.instance.downloadList.removeTask(item);
            }

            if (notifyListener) {// 通知用户
                if (success) {
                    TransferTaskManager.instance.removeTask(item.taskKey, true);

                    if (TransferTaskManager.instance.downloadList.hasUnfinishedTasks()) {
                        TransmissionNotifier.showDownloadStatus(QingApp.getInstance());
                    } else {
                        TransmissionNotifier.cancelDownloadNotice(QingApp.getInstance());
                    }
                }
                if (TransferTaskManager.instance.finishListener != null) {
                    TransferTaskManager.instance.finishListener.onFailure(success);
                }
            } else {
                if (TransferTaskManager.instance.finishListener != null) {
                    TransferTaskManager.instance.finishListener.onSuccess(success);
                }
            }
        }
    }

}
