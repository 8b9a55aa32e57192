/*
 * Polls once a second on its own thread and, while a session exists, asks TransferTaskManager to
 * refresh each queued transfer task according to its kind. It holds the manager only weakly and
 * locks it during the scan, so the queue cannot change under the loop from other code that locks
 * the manager. An interrupt during sleep ends the loop.
 */
package cn.norvavio.qing.task;

import android.util.Log;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.ui.transmission.download.DownloadTask2;
import cn.norvavio.qing.ui.transmission.download.cloud.CloudDownloadTask;
import cn.norvavio.qing.ui.transmission.editupload.FileTransmissionTask;
import cn.norvavio.qing.ui.transmission.upload.UploadTask;

import java.lang.ref.WeakReference;

class TransmissionMonitor implements Runnable {

    private long lastTickMillis;
    /**
     * Weak, so the running loop does not keep the manager reachable; once the manager is
     * collected, each tick does nothing.
     */
    private final WeakReference managerRef;

    public TransmissionMonitor(TransferTaskManager manager) {
        lastTickMillis = System.currentTimeMillis();
        managerRef = new WeakReference(manager);
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Log.d("transmissionTaskManager_tag", "thread sleep error");
                // Interrupting the thread is the stop signal, and break leaves run.
                break;
            }

            long currentTimeMillis = System.currentTimeMillis();
            // Math.abs also lets a tick through when the clock jumps back by a second or more;
            // since sleep already waits 1000 ms, most ticks pass this check.
            if (Math.abs(currentTimeMillis - lastTickMillis) >= 1000L) {
                lastTickMillis = currentTimeMillis;
                if (QingApp.hasSession()) {
                    TransferTaskManager manager = (TransferTaskManager) managerRef.get();
                    if (manager != null) {
                        synchronized (manager) {
                            // Walks from the last index down, so a refresh that removes the
                            // current task from taskQueue does not make the scan skip the next
                            // one.
                            for (int i = -1 + manager.taskQueue.size(); i >= 0; i--) {
                                RequestTask task = (RequestTask) manager.taskQueue.get(i);
                                // The checks are separate ifs, so a task matching several types
                                // gets each matching refresh; a cloud download gets only the cloud
                                // refresh, not the plain one.
                                if ((task instanceof FileTransmissionTask)) {
                                    manager.refreshEditUpload((FileTransmissionTask) task);
                                }
                                if ((task instanceof DownloadTask2)) {
                                    if ((task instanceof CloudDownloadTask)) {
                                        manager.refreshCloudDownload((CloudDownloadTask) task);
                                    } else {
                                        manager.refreshDownload((DownloadTask2) task);
                                    }
                                }
                                if ((task instanceof UploadTask)) {
                                    manager.refreshUpload((UploadTask) task);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
