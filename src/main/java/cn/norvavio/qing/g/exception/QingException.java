/*
 * Checked base exception whose three constructors pass straight through to Exception. Subclasses
 * must be declared or caught.
 */
package cn.norvavio.qing.g.exception;

/**
 * Qing SDK异常根类
 */
public class QingException extends Exception {
    public QingException() {
    }

    public QingException(String detailMessage) {
        super(detailMessage);
    }

    public QingException(Throwable throwable) {
        super(throwable);
    }
}
