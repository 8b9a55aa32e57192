/*
 * Supplies a per-attempt timeout and decides after each failure whether another attempt may be
 * made.
 */
package cn.norvavio.qing.http.request;

import cn.norvavio.qing.g.exception.QingException;

public interface RetryPolicy {

    int getTimeout();

    boolean shouldRetry(QingException cause);

}
