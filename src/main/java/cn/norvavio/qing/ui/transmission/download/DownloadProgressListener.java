/*
 * Throttled progress callback for a DownloadTask. Each allowed update works out the speed since
 * the last one, posts a Progress to the task, and stores it on the task's request for the
 * adapter's progress bar. Returning false stops the transfer once the task is cancelled.
 */
package cn.norvavio.qing.ui.transmission.download;

import cn.norvavio.qing.api.Throttle;
import cn.norvavio.qing.progress.Progress;

class DownloadProgressListener extends Throttle {
    final DownloadTask task;
    private long lastBytes;

    public DownloadProgressListener(DownloadTask task) {
        this.task = task;
        resetProgress();
    }
    
    public void resetProgress() {
    	// Called before each download attempt so the first delta of a new attempt is measured from
    	// zero.
    	lastBytes = 0;
    }

    @Override
    public boolean allow(long bytesReceived, long bytesTotal) {
        long deltaBytes = bytesReceived - lastBytes;
        long deltaMillis = getIntervalMillis();
		// Speed is bytes per second over the interval reported by Throttle. For example, 50,000
		// new bytes over 500 ms gives 100,000. A zero interval gives 0.
		float speedPerSecond = deltaMillis > 0 ? deltaBytes * 1000.0f
				/ deltaMillis : 0;
        lastBytes = bytesReceived;

        Progress pi = new Progress(bytesReceived, bytesTotal, speedPerSecond);
        task.postResult(pi);
        task.request.info = pi;

        return !task.isCancelled();
    }
}
