/*
 * Progress callback for CacheItemListener's save. Each allow call marks the task as begun,
 * computes speed from the bytes since the last call, posts a Progress to the owner, sends its
 * percent to the progress notice and stores it on the task. Returning false after cancellation
 * lets the save stop.
 */
package cn.norvavio.qing.ui.transmission.editupload;

import cn.norvavio.qing.api.Throttle;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.progress.Progress;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.ui.transmission.TransmissionNotifier;

class UploadProgressThrottle extends Throttle {
    final CacheItemListener owner;
    private long lastBytes;

    public UploadProgressThrottle(CacheItemListener self) {
        owner = self;
        reset();
    }

    public void reset() {
        lastBytes = 0;
    }

    @Override
    public boolean allow(long transferedBytes, long totalBytes) {
        // The state is set to begin on every callback, so the task reads as running until
        // finishUpload sets it to finish.
        owner.task.state = RequestState.RequestState_begin;
        final long bytesDelta = transferedBytes - lastBytes;
        final long msDelta = getIntervalMillis();
        // For example, 1,000,000 new bytes over 2,000 ms give 500,000 bytes per second; a zero
        // interval gives 0.
        float bytesPerSecond = (msDelta > 0) ? (bytesDelta * 1000.0f) / msDelta : 0.0f;
        lastBytes = transferedBytes;
        // Update progress
        Progress progress = new Progress(transferedBytes, totalBytes, bytesPerSecond, 0.1f, 0.9f);
        owner.postResult(progress);
        TransmissionNotifier.showProgressNotification(QingApp.getInstance(), progress.percent);
        // info is written after posting, so once this call returns, the task holds the latest
        // Progress.
        owner.task.info = progress;
        return !owner.isCancelled();
    }
}
