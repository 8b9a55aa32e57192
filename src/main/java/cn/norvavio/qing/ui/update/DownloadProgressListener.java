/*
 * Progress callback for ApkDownloadTask. It posts a Progress with bytes done, total and speed, and
 * answers false once the task is cancelled.
 */
package cn.norvavio.qing.ui.update;

import cn.norvavio.qing.api.Throttle;
import cn.norvavio.qing.progress.Progress;

class DownloadProgressListener extends Throttle {

	private long lastBytes;
	final ApkDownloadTask task;

	public DownloadProgressListener(ApkDownloadTask task) {
		this.task = task;
		resetLastBytes();
	}

	public void resetLastBytes() {
		lastBytes = 0;
	}

    @Override
	public boolean allow(long current, long total) {
		// Counts only the bytes added since the previous call; lastBytes starts at 0.
		long bytes = current - lastBytes;
		long millis = getIntervalMillis();
        float speed = 0;
		if (millis > 0) {
			// Speed is in bytes per second: 50,000 new bytes over 500 ms gives 100,000. An
			// interval of 0 or less leaves it at 0.
			speed = bytes * 1000.0f / millis;
		}

		lastBytes = current;

        task.postResult(new Progress(current, total, speed));

		return (!task.isCancelled());
	}

}
