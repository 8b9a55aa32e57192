/*
 * Fixed-size pool for transmission jobs: core and maximum both equal coreThreads and the queue is
 * unbounded, so extra jobs wait rather than adding threads. timeout is in milliseconds, and idle
 * core threads also expire where the device check allows it.
 */
package cn.norvavio.qing.task;

import android.annotation.SuppressLint;

import cn.norvavio.qing.journal.DeviceCompat;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class TransmissionThreadPool extends ThreadPoolExecutor {
    private static final ThreadFactory threadFactory = new TransmissionThreadFactory();
    /**
     * Weak reference; getService is null if never set or once the service is collected.
     */
    private WeakReference serviceRef = null;

    @SuppressLint("NewApi")
    public TransmissionThreadPool(int coreThreads, int timeout) {
        super(coreThreads, coreThreads, timeout, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), threadFactory);
        if (DeviceCompat.supportsCoreTimeout()) {
            allowCoreThreadTimeOut(true);
        }
    }

    public void setService(TransmissionRequestTaskService service) {
        this.serviceRef = new WeakReference(service);
    }

    public TransmissionRequestTaskService getService() {
        return this.serviceRef != null ? (TransmissionRequestTaskService) this.serviceRef.get() : null;
    }
}
