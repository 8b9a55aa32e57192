/*
 * Thrown bare or with a detail message passed up to QingException.
 */
package cn.norvavio.qing.g.exception;

/**
 * 无效的参数
 */
public class InvalidArgumentException extends QingException {
    public InvalidArgumentException() {

    }

    public InvalidArgumentException(String detailMessage) {
        super(detailMessage);
    }
}
