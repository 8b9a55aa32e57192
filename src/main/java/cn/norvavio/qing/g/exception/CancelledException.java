package cn.norvavio.qing.g.exception;

/**
 * 取消异常
 */
public class CancelledException extends QingException {
}
