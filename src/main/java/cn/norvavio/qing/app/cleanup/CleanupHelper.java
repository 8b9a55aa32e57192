package cn.norvavio.qing.app.cleanup;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.TransferTaskManager;

/**
 * Work done when the user leaves the app for good (the forced-update screen's exit): running
 * transfers are cancelled and the sync service is stopped.
 */
public class CleanupHelper {

    public static void cleanUp() {
        TransferTaskManager.getInstance().cancelAll(true);
        QingApp.getInstance().stopSyncService();
    }
}
