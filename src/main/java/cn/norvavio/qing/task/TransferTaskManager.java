/*
 * Process-wide singleton that owns the in-memory download list, upload queue and edit-upload
 * store, plus a queue of pending RequestTask items shared with a worker thread started on
 * creation. At startup AppInitTask calls the restore methods, which load saved records and enqueue
 * unfinished ones; the refresh methods turn a queued item into a running TypedRequest via
 * submitTask, save its record and dequeue it. Running requests live in taskMap, one callback per
 * task key, and are started through TransmissionRequestTaskService.
 */
package cn.norvavio.qing.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.cache2.CacheManager;
import cn.norvavio.qing.db.DownloadHistoryRecordHelper;
import cn.norvavio.qing.db.DownloadRecordHelper;
import cn.norvavio.qing.db.UploadEditRecordHelper;
import cn.norvavio.qing.db.UploadRecordHelper;
import cn.norvavio.qing.net.ConnectionUtil;
import cn.norvavio.qing.ui.transmission.TransmissionNotifier;
import cn.norvavio.qing.ui.transmission.download.DownloadManager;
import cn.norvavio.qing.ui.transmission.download.DownloadTask2;
import cn.norvavio.qing.ui.transmission.download.cloud.CloudDownloadTask;
import cn.norvavio.qing.ui.transmission.editupload.CacheItemListener;
import cn.norvavio.qing.ui.transmission.editupload.FileTransmissionTask;
import cn.norvavio.qing.ui.transmission.editupload.TransmissionRequestStore;
import cn.norvavio.qing.ui.transmission.upload.UploadAsyncTask;
import cn.norvavio.qing.ui.transmission.upload.UploadQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TransferTaskManager {
    /**
     * Single background thread, so jobs given to it run one at a time in submission order.
     */
    static final Executor ioExecutor = Executors.newSingleThreadExecutor();
    static final Handler mainHandler = new Handler(Looper.getMainLooper());
    static TransferTaskManager instance = null;
    /**
     * Pending items, newest at index 0; the methods here guard it by locking this instance.
     */
    ArrayList taskQueue = null;
    DownloadManager downloadList = null;
    UploadQueue uploadList = null;
    private TransmissionRequestStore cacheStore = null;
    /**
     * Running requests keyed by task key, each mapped to the TransmissionTaskCallback linking it
     * to this manager.
     */
    private Map taskMap = Collections.synchronizedMap(new HashMap());
    DownloadListener finishListener = null;
    UploadListener updateListener = null;
    private Thread workerThread = null;

    private TransferTaskManager() {
        this.taskQueue = new ArrayList();
        this.downloadList = new DownloadManager();
        this.uploadList = new UploadQueue();
        this.cacheStore = new TransmissionRequestStore();
        // Started before the constructor returns, so the monitor already runs while getInstance
        // still holds the class lock.
        this.workerThread = new Thread(new TransmissionMonitor(this));
        this.workerThread.start();
    }

    /**
     * Synchronized, so concurrent first calls build only one manager and one worker thread.
     */
    public static synchronized TransferTaskManager getInstance() {
        if (instance == null) {
            instance = new TransferTaskManager();
        }
        return instance;
    }

    public DownloadManager getDownloadList() {
        return this.downloadList;
    }

    public UploadQueue getUploadList() {
        return this.uploadList;
    }

    public TransmissionRequestStore getCacheStore() {
        return this.cacheStore;
    }

    /**
     * Wraps the task with false as the second argument, where retryDownload passes true, and
     * starts it through InteractTaskService under the task's own key.
     */
    public void startDownload(final DownloadTask2 task) {
        assert task != null;
        DownloadTask dt = new DownloadTask(task, false);
        InteractTaskService.startTask(QingApp.getInstance(), task.taskKey, dt);
    }

    /**
     * Same as startDownload, for uploads; retryUpload passes true instead.
     */
    public void startUpload(final cn.norvavio.qing.ui.transmission.upload.UploadTask task) {
        assert task != null;
        UploadTask dt = new UploadTask(task, false);
        InteractTaskService.startTask(QingApp.getInstance(), task.taskKey, dt);
    }

    /**
     * Any request already under key is unhooked, and cancelled only when override is true, before
     * the new one is registered and started; returns the replaced request or null. The service key
     * gets this instance's toString as a prefix.
     */
    public TypedRequest submitTask(Context context, String key, TypedRequest task, boolean override) {
        TypedRequest oldTask = this.removeTask(key, override);
        TransmissionTaskCallback callback = new TransmissionTaskCallback(key, task);
        this.attachTask(callback);
        this.taskMap.put(key, callback);
        TransmissionRequestTaskService.startTask(context, buildKey(key), task);
        return oldTask;
    }

    private String buildKey(String key) {
        return toString() + ":" + key;
    }

    /**
     * Unhooks every running request, cancelling each only when interrupt is true, then empties the
     * map.
     */
    public void cancelAll(boolean interrupt) {
        for (Iterator<String> i = this.taskMap.keySet().iterator(); i.hasNext(); ) {
            String key = i.next();
            TransmissionTaskCallback callback = (TransmissionTaskCallback) this.taskMap.get(key);
            this.detachTask(callback, interrupt);
        }
        this.taskMap.clear();
    }

    public TypedRequest removeTask(String key, boolean cancel) {
        TransmissionTaskCallback callback = (TransmissionTaskCallback) this.taskMap.remove(key);
        this.detachTask(callback, cancel);
        return callback == null ? null : callback.request;
    }

    private void detachTask(TransmissionTaskCallback callback, boolean cancel) {
        if (callback != null) {
            callback.setManager(null);
            callback.request.setListener(null);
            if (cancel) {
                callback.request.cancel(false);
            }
        }
    }

    private void attachTask(TransmissionTaskCallback callback) {
        if (callback != null) {
            callback.setManager(this);
            callback.request.setListener(callback);
        }
    }

    public void startWorker() {
        new Thread(new AppInitTask(this)).start();
    }

    /**
     * Every saved record, finished or not, joins downloadList; each unfinished one is also
     * enqueued and shows the download status notification again. Regular download records load
     * before cloud download history.
     */
    final void restoreDownloads() {
        DownloadRecordHelper dbHelper = new DownloadRecordHelper(QingApp.getInstance());
        ArrayList downloadItems = dbHelper.queryDownloadItems();
        if (downloadItems != null) {
            Iterator<DownloadTask2> iterator = downloadItems.iterator();
            while (iterator.hasNext()) {
                DownloadTask2 item = iterator.next();
                this.downloadList.addTask(item);
                if (item.state != RequestState.RequestState_finish) {
                    getInstance().enqueue(item);
                    TransmissionNotifier.showDownloadStatus(QingApp.getInstance());
                }
            }
        }

        DownloadHistoryRecordHelper dbHistoryHelper = new DownloadHistoryRecordHelper(QingApp.getInstance());
        ArrayList historyItems = dbHistoryHelper.queryDownloadItems();
        if (historyItems != null) {
            Iterator<CloudDownloadTask> iterator = historyItems.iterator();
            while (iterator.hasNext()) {
                CloudDownloadTask item = iterator.next();
                this.downloadList.addTask(item);
                if (item.state != RequestState.RequestState_finish) {
                    getInstance().enqueue(item);
                    TransmissionNotifier.showDownloadStatus(QingApp.getInstance());
                }
            }
        }
    }

    /**
     * The saved list replaces the upload queue's items; each unfinished upload is enqueued and
     * shows the upload status notification again.
     */
    final void restoreUploads() {
        UploadRecordHelper dbHelper = new UploadRecordHelper(QingApp.getInstance());
        ArrayList uploadItems = dbHelper.getAllItems();
        if (uploadItems != null) {
            this.uploadList.setItems(uploadItems);
            for (Iterator<cn.norvavio.qing.ui.transmission.upload.UploadTask> i = uploadItems.iterator(); i.hasNext(); ) {
                cn.norvavio.qing.ui.transmission.upload.UploadTask item = i.next();
                if (item.state != RequestState.RequestState_finish) {
                    getInstance().enqueue(item);
                    TransmissionNotifier.showUploadStatus(QingApp.getInstance());
                }
            }
        }
    }

    /**
     * Items in state none are loaded but, like finished ones, not enqueued; no notification is
     * shown.
     */
    final void restoreCache() {
        UploadEditRecordHelper dbHelper = new UploadEditRecordHelper(QingApp.getInstance());
        ArrayList cacheItems = dbHelper.getAllItems();
        if (cacheItems != null) {
            this.cacheStore.setItems(cacheItems);
            for (Iterator<FileTransmissionTask> i = cacheItems.iterator(); i.hasNext(); ) {
                FileTransmissionTask item = i.next();
                if (item.state != RequestState.RequestState_finish && item.state != RequestState.RequestState_none) {
                    getInstance().enqueue(item);
                }
            }
        }
    }

    public void setFinishListener(DownloadListener listener) {
        this.finishListener = listener;
    }

    public void setUpdateListener(UploadListener listener) {
        this.updateListener = listener;
    }

    /**
     * Offline, returns ERROR_NO_NETWORK and leaves the item alone; otherwise cancels any running
     * request under its key and requeues it as waiting.
     */
    public TaskResult resumeDownload(DownloadTask2 item) {
        TaskResult result = TaskResult.OK;
        if (!ConnectionUtil.isNetworkAvailable(QingApp.getInstance())) {
            result = TaskResult.ERROR_NO_NETWORK;
        } else {
            getInstance().removeTask(item.taskKey, true);
            item.state = RequestState.RequestState_wait;
            getInstance().enqueue(item);
        }
        return result;
    }

    public void retryDownload(final DownloadTask2 task) {
        assert task != null;
        DownloadTask dt = new DownloadTask(task, true);
        InteractTaskService.startTask(QingApp.getInstance(), task.taskKey, dt);
    }

    public TaskResult resumeUpload(cn.norvavio.qing.ui.transmission.upload.UploadTask item) {
        TaskResult result = TaskResult.OK;
        if (!ConnectionUtil.isNetworkAvailable(QingApp.getInstance())) {
            result = TaskResult.ERROR_NO_NETWORK;
        } else if (!CacheManager.fileExists(item.localPath)) {
            result = TaskResult.ERROR_FILE_NO_EXIST;
        } else {
            getInstance().removeTask(item.taskKey, true);
            item.state = RequestState.RequestState_wait;
            getInstance().enqueue(item);
        }
        return result;
    }

    public void retryUpload(final cn.norvavio.qing.ui.transmission.upload.UploadTask task) {
        assert task != null;
        UploadTask ut = new UploadTask(task, true);
        InteractTaskService.startTask(QingApp.getInstance(), task.taskKey, ut);
    }

    /**
     * A null item is ignored.
     */
    public void enqueueCacheItem(FileTransmissionTask item) {
        if (item != null) {
            item.state = RequestState.RequestState_wait;
            getInstance().enqueue(item);
        }
    }

    /**
     * enqueue sets priority to 5, so calls count it down 5, 4, 3, 2, 1 to 0 and the sixth call
     * after enqueueing submits with override, resets the countdown and dequeues. The record, with
     * its current priority, is saved on every call.
     */
    void refreshEditUpload(FileTransmissionTask item) {
        // The item is only submitted once its countdown has run out
        if (item.priority <= 0) {
            CacheItemListener listener = new CacheItemListener(item);
            submitTask(QingApp.getInstance(), item.taskKey, listener, true);
            item.priority = 5;
            this.dequeue(item);
        } else {
            item.priority--;
        }
        new UploadEditRecordHelper(QingApp.getInstance()).insertItem(item);
    }

    /**
     * Submits with override, so a request already running under the same key is cancelled, then
     * saves the history record and dequeues the item.
     */
    void refreshCloudDownload(CloudDownloadTask item) {
        Log.d("RequestDownloadHistoryItem", item.taskKey);
        cn.norvavio.qing.ui.transmission.download.DownloadTask downloadTask = new cn.norvavio.qing.ui.transmission.download.DownloadTask(item);
        submitTask(QingApp.getInstance(), item.taskKey, downloadTask, true);
        new DownloadHistoryRecordHelper(QingApp.getInstance()).insertDownloadItem(item);
        this.dequeue(item);
    }

    /**
     * Same steps as refreshCloudDownload, saving to the download record table instead.
     */
    void refreshDownload(DownloadTask2 item) {
        cn.norvavio.qing.ui.transmission.download.DownloadTask downloadTask = new cn.norvavio.qing.ui.transmission.download.DownloadTask(item);
        submitTask(QingApp.getInstance(), item.taskKey, downloadTask, true);
        new DownloadRecordHelper(QingApp.getInstance()).insertDownloadItem(item);
        this.dequeue(item);
    }

    /**
     * Same steps for uploads, saving the upload record.
     */
    void refreshUpload(cn.norvavio.qing.ui.transmission.upload.UploadTask item) {
        UploadAsyncTask uploadTask = new UploadAsyncTask(item);
        submitTask(QingApp.getInstance(), item.taskKey, uploadTask, true);
        new UploadRecordHelper(QingApp.getInstance()).insertItem(item);
        this.dequeue(item);
    }

    /**
     * Deletes the item's saved download record and returns the helper's result; nothing is
     * started.
     */
    boolean doDownload(DownloadTask2 request) {
        DownloadRecordHelper dbHelper = new DownloadRecordHelper(QingApp.getInstance());
        boolean result = dbHelper.deleteDownloadItem(request);
        return result;
    }

    /**
     * Deletes the item's cloud download history record and returns the helper's result.
     */
    boolean doCloudDownload(CloudDownloadTask request) {
        DownloadHistoryRecordHelper dbHelper = new DownloadHistoryRecordHelper(QingApp.getInstance());
        boolean result = dbHelper.deleteDownloadItem(request);
        return result;
    }

    /**
     * Deletes the item's saved upload record and returns the helper's result.
     */
    boolean doUpload(cn.norvavio.qing.ui.transmission.upload.UploadTask request) {
        UploadRecordHelper dbHelper = new UploadRecordHelper(QingApp.getInstance());
        boolean result = dbHelper.deleteItem(request);
        return result;
    }

    /**
     * Resets the countdown to 5, evicts queued items that report a conflict, and puts the item
     * first. With the default conflictsWith an item already queued gets a second entry.
     */
    public void enqueue(RequestTask item) {
        synchronized (this) {
            item.priority = 5;
            this.removeConflicts(item);
            this.taskQueue.add(0, item);
        }
    }

    /**
     * Asks each queued entry, not the new item, whether it conflicts, and removes those that do.
     */
    private void removeConflicts(RequestTask item) {
        synchronized (this) {
            for (int i = this.taskQueue.size() - 1; i >= 0; --i) {
                RequestTask other = (RequestTask) this.taskQueue.get(i);
                if (other.conflictsWith(item)) {
                    this.taskQueue.remove(other);
                }
            }
        }
    }

    /**
     * Removes only the first occurrence; an absent item leaves the queue unchanged.
     */
    public void dequeue(RequestTask item) {
        synchronized (this) {
            this.taskQueue.remove(item);
        }
    }

    /**
     * Reads the listener through the static instance, which is this singleton; a null listener is
     * skipped.
     */
    public void notifyFinish() {
        if (instance.finishListener != null) {
            instance.finishListener.onFinish();
        }
    }

    /**
     * Calls the update listener's onFinish; a null listener is skipped.
     */
    public void notifyUpdate() {
        if (instance.updateListener != null) {
            instance.updateListener.onFinish();
        }
    }

    public int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Only 1 is true, so 2 or -1 read as false.
     */
    public boolean intToBool(int value) {
        return 1 == value;
    }

    /**
     * Codes: wait 0, begin 1, finish 2, none 3; codeToState maps them back.
     */
    public int stateToCode(RequestState state) {
        int result = 0;
        switch (state) {
            case RequestState_wait:
                result = 0;
                break;
            case RequestState_begin:
                result = 1;
                break;
            case RequestState_finish:
                result = 2;
                break;
            case RequestState_none:
                result = 3;
                break;
        }
        return result;
    }

    /**
     * Codes outside 0 to 3, say 7, fall back to wait.
     */
    public RequestState codeToState(int state) {
        RequestState result = RequestState.RequestState_wait;
        switch (state) {
            case 0:
                result = RequestState.RequestState_wait;
                break;
            case 1:
                result = RequestState.RequestState_begin;
                break;
            case 2:
                result = RequestState.RequestState_finish;
                break;
            case 3:
                result = RequestState.RequestState_none;
                break;
        }
        return result;
    }
}
