package cn.norvavio.qing.g.exception;

/**
 * Qing运行中止
 */
public class AbortException extends QingException {
}
