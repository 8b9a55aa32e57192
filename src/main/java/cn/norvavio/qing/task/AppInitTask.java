/*
 * Clears all app notifications, then, only when a session exists, reloads saved downloads, uploads
 * and edit-upload items into the transfer manager, in that order.
 */
package cn.norvavio.qing.task;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.notify.NotificationHelper;

class AppInitTask implements Runnable {
    final TransferTaskManager manager;

    AppInitTask(TransferTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        NotificationHelper.cancelAllNotifications(QingApp.getInstance());
        if (QingApp.hasSession()) {
            this.manager.restoreDownloads();
            this.manager.restoreUploads();
            this.manager.restoreCache();
        }
    }
}
