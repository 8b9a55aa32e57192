/*
 * Started service that watches the session's cache directory tree and re-queues edit uploads when
 * cached files change. onStartCommand begins watching through one RecursiveFileObserver and stops
 * the service when there is no cache directory; onDestroy stops the observer. onFileChanged is the
 * observer's callback.
 */
package cn.norvavio.qing.ui.quan.files;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.cache.CacheDirectory;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.task.RequestTask;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.ui.transmission.TransmissionNotifier;
import cn.norvavio.qing.ui.transmission.editupload.FileTransmissionTask;

import java.io.File;

public class SyncNotifyService extends Service {
    public static String SERVICE_NAME = SyncNotifyService.class.getName();
    private RecursiveFileObserver observer = null;

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding isn't supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("SyncNotifyService", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean startResult = startWatchingFiles();
        if (!startResult) {
            stopSelf(startId);
        }
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopWatchingFiles();
        super.onDestroy();
    }

    private boolean startWatchingFiles() {
        File cacheDir = CacheDirectory.getCacheDir(QingApp.getSession());
        if (cacheDir == null) {
            return false;
        }

        String filePath = cacheDir.getPath();

        // The observer is created once and reused, so repeated start commands just restart it.
        if (observer == null) {
            observer = new RecursiveFileObserver(this, filePath, 4095);
        }
        observer.startWatching();
        return true;
    }

    private void stopWatchingFiles() {
        if (observer != null) {
            observer.stopWatching();
        }
    }

    final void onFileChanged(String filePath) {
        TransferTaskManager tm = TransferTaskManager.getInstance();
        FileTransmissionTask task = (FileTransmissionTask) tm.getCacheStore().findTask(
                FileTransmissionTask.buildKey(filePath));
        // Changes to files that have no cached transfer task are ignored.
        if (task == null) {
            return;
        }

        Log.d("SyncNotifyService", "notify");

        File file = new File(filePath);
        // Comparing modification times filters out events that leave the time unchanged: with a
        // stored time of 1000 and a file time of 2000 the task goes back to waiting with 2000
        // recorded, and a second event at 2000 does nothing.
        if (file.lastModified() != task.lastModified) {
            task.lastModified = file.lastModified();
            task.state = RequestState.RequestState_wait;
            TransmissionNotifier.showIdleNotification(getApplicationContext());
            TransferTaskManager.getInstance().enqueue((RequestTask) task);
        }
    }
}
