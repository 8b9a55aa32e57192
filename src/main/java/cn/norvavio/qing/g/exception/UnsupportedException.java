package cn.norvavio.qing.g.exception;

/**
 * 不支持
 */
public class UnsupportedException extends QingException {
    /**
     * 构造对象
     */
    public UnsupportedException() {

    }

    /**
     * 构造对象
     * @param throwable 异常对象
     */
    public UnsupportedException(Throwable throwable) {
        // Keeps the underlying error as the cause.
        super(throwable);
    }
}
