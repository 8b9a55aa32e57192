/*
 * Carries the code and detail of a failed server API call. Neither becomes the exception message,
 * so read them through the getters.
 */
package cn.norvavio.qing.g.exception;

/**
 * 服务端API调用失败
 */
public class ApiException extends QingException {
    private String code;
    private String detail;

    public ApiException(String code, String detail) {
        this.code = code;
        this.detail = detail;
    }

    public String getCode() {
        return this.code;
    }

    public String getDetail() {
        return this.detail;
    }

}
