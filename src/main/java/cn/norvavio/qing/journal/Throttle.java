package cn.norvavio.qing.journal;

/**
 * Sleeps so that at least a minimum interval passes between reset and pause.
 */
public class Throttle {
    private int minInterval = 0;
    private long startTime = 0;
    public Throttle() {
        reset();
    }

    public void reset() {
        startTime = System.currentTimeMillis();
    }

    public void pause() {
        final long now = System.currentTimeMillis();
        final long consume = now - startTime;
        // When minInterval is zero or negative, pause never sleeps.
        if (minInterval > 0) {
            sleepFor(consume);
        }
    }

    private void sleepFor(long consumeTime) {
        if (consumeTime < minInterval) {
            // sleep for the rest of the interval
            try {
                // With minInterval 500 and 200 ms since reset, this sleeps 300 ms. An interrupt
                // ends the sleep early.
                Thread.sleep(minInterval - consumeTime);
            } catch (InterruptedException e) {
                // ignore
            }
        }

    }

    public void setMinInterval(int interval) {
        minInterval = interval;
    }
}
