/*
 * Network failure type in the QingException hierarchy, built bare, with a message or wrapping a
 * cause. NetworkTimeoutException extends it.
 */
package cn.norvavio.qing.g.exception;

/**
 * 网络异常
 */
public class NetworkException extends QingException {
    public NetworkException() {
    }

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkException(Throwable throwable) {
        super(throwable);
    }
}
