/*
 * Wraps another Throttle, adds a fixed offset to each byte count before asking it, and reports the
 * wrapped throttle's interval as its own.
 */
package cn.norvavio.qing.api;

/**
 * 带宽控制
 */
public final class OffsetThrottle extends Throttle {
    private final Throttle delegate;
    private final long offset;
    private final long limit;

    public OffsetThrottle(Throttle delegate, long offset, long limit) {
        this.delegate = delegate;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public boolean allow(long bytes, long millis) {
        // With offset 1000 and bytes 200, the delegate decides on 1200 bytes over the same millis.
        return delegate.allow(offset + bytes, millis);
    }

    @Override
    public long getIntervalMillis() {
        return delegate.getIntervalMillis();
    }
}
