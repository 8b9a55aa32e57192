/*
 * Retry policy with a fixed retry budget and a timeout that scales on each failure; by default it
 * uses 10000 ms, three retries and a multiplier of 1.0, so the timeout never changes.
 */
package cn.norvavio.qing.http.request;

import cn.norvavio.qing.g.exception.QingException;

public class DefaultRetryPolicy implements RetryPolicy {

    private int timeout;
    private int retryCount;
    private final float backoffMultiplier;
    private final int maxRetries;

    public DefaultRetryPolicy() {
        this(10000, 3, 1.0f);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.timeout = initialTimeoutMs;
        this.maxRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public boolean shouldRetry(QingException error) {
        // Each call counts one failure and scales the timeout with truncation: with a multiplier
        // of 2.0, 10000 ms becomes 20000 and then 40000. With maxRetries 3, the first three calls
        // return true and the fourth returns false.
        retryCount++;
        timeout = (int) (timeout * backoffMultiplier);
        return hasRetriesLeft();
    }

    protected boolean hasRetriesLeft() {
        return retryCount <= maxRetries;
    }
}
