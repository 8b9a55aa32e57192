/*
 * Handles one service start for an edit-upload file: finds its item by the key built from the
 * path, first in the in-memory store and then in the database, then re-enqueues it, requeues it if
 * modified, or ends this start depending on the action.
 */
package cn.norvavio.qing.task;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.db.UploadEditRecordHelper;
import cn.norvavio.qing.ui.transmission.editupload.FileTransmissionTask;
import cn.norvavio.qing.ui.transmission.editupload.TransmissionRequestStore;

import java.lang.ref.WeakReference;

class TransmissionEditRunnable implements Runnable {
    /**
     * Weak, so the job does not keep the service alive; once it is collected every service call
     * below is skipped.
     */
    private final WeakReference serviceRef;
    private final String path;
    private final String action;
    private final int startId;

    public TransmissionEditRunnable(TransmissionRequestTaskService service, String path, String action, int startId) {
        this.serviceRef = new WeakReference(service);
        this.path = path;
        this.action = action;
        this.startId = startId;
    }

    @Override
    public void run() {
        // Find it
        TransmissionRequestStore store = TransferTaskManager.getInstance().getCacheStore();
        String taskId = FileTransmissionTask.buildKey(this.path);
        FileTransmissionTask item = store.findTask(taskId);

        // Query db
        TransmissionRequestTaskService service = (TransmissionRequestTaskService) this.serviceRef.get();
        if (item == null) {
            UploadEditRecordHelper dbStore = new UploadEditRecordHelper(QingApp.getInstance());
            item = dbStore.getItemById(taskId);
            if (item == null) {
                if (service != null) {
                    // Nothing to act on; stopSelf with this start id stops the service only if no
                    // newer start has arrived.
                    service.stopSelf(this.startId);
                }
                return;
            }
            // An item found only in the database joins the in-memory store so later lookups find
            // it there.
            TransferTaskManager.getInstance().getCacheStore().add(item);
        }

        assert action != null;
        if ("edit_task_retry".equals(action)) {
            if (service != null) {
                service.enqueueTransmission(item);
            }
        } else if ("edit_task_start".equals(action)) {
            if (service != null) {
                service.requeueIfModified(item);
            }
        } else {
            // Any other action just ends this start.
            if (service != null) {
                service.stopSelf(this.startId);
            }
        }
    }
}
