/*
 * Thrown bare or wrapping the throwable that caused the parse to fail.
 */
package cn.norvavio.qing.g.exception;

/**
 * 配置文件解析异常
 */
public class ConfigParseException extends QingException {
    public ConfigParseException() {

    }

    public ConfigParseException(Throwable throwable) {
        super(throwable);
    }
}
