/*
 * Runs BackgroundTasks inside an Android Service. startTask stores the task under its name in a
 * static map, points its callbacks at a main-looper handler and starts the service with the name
 * as an extra. onStartCommand looks the task up, records the start id and runs it on the shared
 * executor. finishTask drops the map entry and stops the service for that start id through the
 * instance recorded in onCreate.
 */
package cn.norvavio.qing.task;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import cn.norvavio.qing.journal.QueueingHandler;

import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;

public class InteractTaskService extends Service {

    /**
     * 接受任务结束时的消息
     */
    private final static QueueingHandler handler = new QueueingHandler(Looper.getMainLooper());

    /**
     * 任务列表
     */
    private final static ConcurrentHashMap taskMap = new ConcurrentHashMap(16, 0.75f, 6);

    private final static InteractThreadPool serviceHolder = new InteractTaskExecutor(5, 60000);

    /**
     * 添加一个新的任务，并且自动开启<code>InteractTaskService</code>去执行。
     *
     * @param context,
     *            用来启动<code>InteractTaskService</code>的上下文，通常是<code>Application</code>。
     * @param taskname,
     *            任务的名字。
     * @param task
     *            任务，这个任务不能是非静态的成员内部类。
     * @throws IllegalArgumentException,
     *             如果任务是非静态的内部类。
     */
    public static void startTask(final Context context, final String taskname, final BackgroundTask task) {
        // Only named member classes are checked: a non-static one holds its enclosing instance,
        // which the static map keeps reachable until the task finishes. Anonymous and local
        // classes are not member classes and pass.
        if (true == task.getClass().isMemberClass()) {
            if (false == Modifier.isStatic(task.getClass().getModifiers())) {
                throw new IllegalArgumentException("task must not be a non-static inner member class: " + task);
            }
        }
        Log.d("InteractTaskService", "InteractTaskService add Task: " + taskname);
        task.setHandler(handler);
        task.setTaskName(taskname);
        // Any task already stored under the same name is replaced.
        taskMap.put(taskname, task);
        Intent intent = new Intent(context, InteractTaskService.class);
        intent.putExtra("taskname", taskname);
        context.startService(intent);
    }

    /**
     * 任务结束时调用，从任务列表中移除任务并停止对应的startId。
     */
    static void finishTask(BackgroundTask task) {
        Log.d("InteractTaskService", "InteractTaskService finish task: " + task.getOwner());
        // The two-argument remove deletes the entry only while it still maps to this task, so a
        // newer task started under the same name stays in the map.
        boolean result = taskMap.remove(task.getOwner(), task);
        Log.d("InteractTaskService", "try remove from map, task: " + task.getOwner() + " result: " + result);
        InteractTaskService self = serviceHolder.getService();
        if (null != self) {
            // stopSelf with a start id stops the service only when that id is the latest one, so
            // the service keeps running while later starts are pending; an id left at -1 does not
            // stop it.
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
        Log.d("InteractTaskService", "InteractTaskService create.");
        super.onCreate();
        handler.getLooper();
        // Records this instance so the static finishTask can reach it.
        serviceHolder.setService(this);
    }

    @Override
    public void onDestroy() {
        Log.d("InteractTaskService", "InteractTaskService destroy.");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("InteractTaskService", "onStartCommand, intent=" + intent + " flags=" + flags + " startId=" + startId);
        // start the task
        assert null != intent;
        String taskname = intent.getStringExtra("taskname");
        Log.d("InteractTaskService", "taskname=" + taskname);
        // A name with no stored task stops that start immediately.
        BackgroundTask task = (BackgroundTask) taskMap.get(taskname);
        if (null != task) {
            task.setStartId(startId);
            task.execute(serviceHolder);
        }
        else {
            // no task matched, just stop this task
            stopSelf(startId);
        }
        // With START_NOT_STICKY the system does not restart the service after killing it; a new
        // process would also start with an empty task map.
        return START_NOT_STICKY;
    }

}
