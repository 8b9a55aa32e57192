/*
 * Subtype of NetworkException. The cache code also uses it to wrap local file read, write and copy
 * failures, not only timeouts.
 */
package cn.norvavio.qing.g.exception;

/**
 * 网络超时异常。当SDK因为超时导致失败时抛出
 */
public class NetworkTimeoutException extends NetworkException {
    public NetworkTimeoutException() {
    }

    public NetworkTimeoutException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkTimeoutException(Throwable throwable) {
        super(throwable);
    }
}
