/*
 * Progress callback for EditUploadTask. Each allow call computes speed from the bytes since the
 * previous call and Throttle's interval, posts a Progress to the owner, and returns false once the
 * owner is cancelled so the transfer can stop.
 */
package cn.norvavio.qing.ui.transmission.editupload;

import cn.norvavio.qing.api.Throttle;
import cn.norvavio.qing.progress.Progress;

class ProgressThrottle extends Throttle {
    final EditUploadTask owner;
    private long lastBytes;

    public ProgressThrottle(EditUploadTask self) {
        owner = self;
        reset();
    }

    public void reset() {
        lastBytes = 0;
    }

    @Override
    public boolean allow(long transferedBytes, long totalBytes) {
        final long bytesDelta = transferedBytes - lastBytes;
        final long msDelta = getIntervalMillis();
        // For example, 64,000 new bytes over 500 ms give 128,000 bytes per second; a zero interval
        // reports 0 instead of dividing.
        float bytesPerSecond = (msDelta > 0) ? (bytesDelta * 1000.0f) / msDelta : 0.0f;
        lastBytes = transferedBytes;
        // Update progress
        owner.postResult(new Progress(transferedBytes, totalBytes, bytesPerSecond));
        return !owner.isCancelled();
    }
}
