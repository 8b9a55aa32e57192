/*
 * Fixed-size pool: core and maximum are both coreThreads and the queue is unbounded, so extra jobs
 * wait instead of adding threads. timeout is in milliseconds, and where the device check allows it
 * idle core threads also expire, letting an idle pool drop to zero threads.
 */
package cn.norvavio.qing.task;

import android.annotation.SuppressLint;

import cn.norvavio.qing.journal.DeviceCompat;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class InteractThreadPool extends ThreadPoolExecutor {
    private static final ThreadFactory threadFactory = new TaskThreadFactory();
    /**
     * Weak, so the pool never keeps the service alive; getService returns null if unset or
     * collected.
     */
    private WeakReference serviceRef = null;

    @SuppressLint("NewApi")
    public InteractThreadPool(int coreThreads, int timeout) {
        super(coreThreads, coreThreads, timeout, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), threadFactory);
        if (DeviceCompat.supportsCoreTimeout()) {
            allowCoreThreadTimeOut(true);
        }
    }

    public void setService(InteractTaskService service) {
        this.serviceRef = new WeakReference(service);
    }

    public InteractTaskService getService() {
        return this.serviceRef != null ? (InteractTaskService) this.serviceRef.get() : null;
    }
}
