/*
 * Records the status code, request URL and response headers of a failed HTTP request. Only the
 * status code has a getter, and none of them sets the exception message.
 */
package cn.norvavio.qing.g.exception;

import java.util.Map;

/**
 * HTTP状态异常类
 */
public class HttpStatusException extends QingException {
    private int statusCode;
    /** 请求URL */
    private String url;
    /** 响应HEADERS */
    private Map headers;

    /**
     * 构造对象
     */
    public HttpStatusException(int code, String url, Map headers) {
        statusCode = code;
        this.url = url;
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
