package cn.norvavio.qing.g.exception;

/**
 * 状态异常
 */
public class StateException extends QingException {
    /**
     * 构造对象
     */
    public StateException() {

    }

    /**
     * 构造对象
     * @param throwable 异常对象
     */
    public StateException(Throwable throwable) {
        // Keeps the underlying error as the cause.
        super(throwable);
    }
}
