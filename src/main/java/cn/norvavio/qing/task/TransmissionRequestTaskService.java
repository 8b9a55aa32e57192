/*
 * Service that handles two kinds of start request, chosen by the task_type extra. For normal_task
 * it works like InteractTaskService: startTask stores the BackgroundTask by name in a static map
 * with a main-looper handler, onStartCommand sets the start id and runs it on the shared pool, and
 * finishTask removes it and stops that start id. For edit_upload_task it hands the file path, edit
 * type and start id to a TransmissionEditRunnable on a single-thread executor. enqueueTransmission
 * and requeueIfModified show the idle notification and put FileTransmissionTasks on
 * TransferTaskManager's queue.
 */
package cn.norvavio.qing.task;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import cn.norvavio.qing.journal.QueueingHandler;
import cn.norvavio.qing.ui.transmission.TransmissionNotifier;
import cn.norvavio.qing.ui.transmission.editupload.FileTransmissionTask;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TransmissionRequestTaskService extends Service {

    /**
     * 接受任务结束时的消息
     */
    private final static QueueingHandler handler = new QueueingHandler(Looper.getMainLooper());

    /**
     * 任务列表
     */
    private final static ConcurrentHashMap taskMap = new ConcurrentHashMap(16, 0.75f, 6);

    private final static TransmissionThreadPool serviceHolder = new TransmissionTaskExecutor(5, 60000);

    /**
     * 添加一个新的任务，并且自动开启<code>TransmissionRequestTaskService</code>去执行。
     *
     * @param context
     *            用来启动<code>TransmissionRequestTaskService</code>的上下文，通常是<code>Application</code>。
     * @param taskname
     *            任务的名字。
     * @param task
     *            任务，这个任务不能是非静态的成员内部类。
     * @throws IllegalArgumentException
     *             如果任务是非静态的内部类。
     */
    public static void startTask(final Context context, final String taskname, final BackgroundTask task) {
        // A non-static member class holds its enclosing instance for as long as the static map
        // holds the task; anonymous and local classes are not member classes and pass.
        if (true == task.getClass().isMemberClass()) {
            if (false == Modifier.isStatic(task.getClass().getModifiers())) {
                throw new IllegalArgumentException("task must not be a non-static inner member class: " + task);
            }
        }
        Log.d("ConsumeRequestTaskService", "ConsumeRequestTaskService add Task: " + taskname);
        task.setHandler(handler);
        task.setTaskName(taskname);
        // Any task already stored under this name is replaced.
        taskMap.put(taskname, task);
        Intent intent = new Intent(context, TransmissionRequestTaskService.class);
        Bundle bundle = new Bundle();
        // This task_type value selects the normal-task branch in onStartCommand.
        bundle.putString("task_type", "normal_task");
        bundle.putString("taskname", taskname);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * 任务结束时调用，从任务列表中移除任务并停止对应的startId。
     */
    static void finishTask(BackgroundTask task) {
        Log.d("ConsumeRequestTaskService", "ConsumeRequestTaskService finish task: " + task.getOwner());
        // Removes the entry only while it still maps to this task, so a newer task under the same
        // name is kept.
        boolean result = taskMap.remove(task.getOwner(), task);
        Log.d("ConsumeRequestTaskService", "try remove from map, task: " + task.getOwner() + " result: " + result);
        TransmissionRequestTaskService self = serviceHolder.getService();
        if (null != self) {
            // stopSelf with a start id stops the service only when that id is the latest, so
            // pending later starts keep it running.
            self.stopSelf(task.getStartId());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // don't bind external
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("ConsumeRequestTaskService", "ConsumeRequestTaskService create.");
        super.onCreate();
        handler.getLooper();
        // Records this instance so the static finishTask can reach it.
        serviceHolder.setService(this);
    }

    @Override
    public void onDestroy() {
        Log.d("ConsumeRequestTaskService", "ConsumeRequestTaskService destroy.");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        assert null != intent;
        Bundle extras = intent.getExtras();
        // A task_type other than edit_upload_task or normal_task, including a missing one, reaches
        // the last branch and stops this start.
        String task_type = extras.getString("task_type");

        // 执行编辑后上传的任务
        if ("edit_upload_task".equals(task_type)) {
            String filePath = extras.getString("edit_upload_filepath ");
            String editTaskType = extras.getString("edit_task_type");
            if (null != filePath) {
                Log.d("edit_upload_task", filePath);
                // Edit-upload requests run one at a time on the single worker thread, in the order
                // they arrive.
                executor.execute(new TransmissionEditRunnable(TransmissionRequestTaskService.this, filePath,
                        editTaskType, startId));
            }
            else {
                // no task matched, just stop this task
                stopSelf(startId);
            }
        }
        // 执行正常的任务
        else if ("normal_task".equals(task_type)) {
            Log.d("ConsumeRequestTaskService", "onStartCommand, intent=" + intent + " flags=" + flags + " startId=" + startId);
            // start the task
            String taskname = extras.getString("taskname");
            Log.d("ConsumeRequestTaskService", "taskname=" + taskname);
            // A name with no stored task stops this start immediately.
            BackgroundTask task = (BackgroundTask) taskMap.get(taskname);
            if (null != task) {
                task.setStartId(startId);
                task.execute(serviceHolder);
            }
            else {
                // no task matched, just stop this task
                stopSelf(startId);
            }
        }
        else {
            // no task matched, just stop this task
            stopSelf(startId);
        }

        // The system does not restart the service after killing it; a new process would start with
        // an empty task map.
        return START_NOT_STICKY;
    }

    /**
     * One static worker thread is shared by all instances, so edit-upload runnables never run at
     * the same time as each other.
     */
    private final static Executor executor = Executors.newSingleThreadExecutor();

    final void enqueueTransmission(FileTransmissionTask filetask) {
        // Shows the idle notification, then queues the task on the manager as a cached item.
        TransmissionNotifier.showIdleNotification(getApplicationContext());
        TransferTaskManager.getInstance().enqueueCacheItem(filetask);
    }

    void requeueIfModified(FileTransmissionTask filetask) {
        File file = new File(filetask.localPath);

        // File.lastModified returns 0 for a missing file, so a deleted file counts as modified
        // unless the stored time is also 0; an unchanged time leaves the task untouched.
        if (file.lastModified() != filetask.lastModified) {
            // Storing the new time before enqueueing means a second check against the same file
            // does not queue the task again.
            filetask.lastModified = file.lastModified();
            filetask.state = RequestState.RequestState_wait;
            TransmissionNotifier.showIdleNotification(getApplicationContext());
            TransferTaskManager.getInstance().enqueue((RequestTask) filetask);
        }
    }
}
