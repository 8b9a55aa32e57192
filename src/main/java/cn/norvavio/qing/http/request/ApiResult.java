/*
 * Immutable outcome of an API call: the HTTP status code, the server's result string, its message
 * and a payload.
 */
package cn.norvavio.qing.http.request;

public class ApiResult<T> {

    public final int code;
    public final String result;
    public final String msg;
    public final T data;

    public ApiResult(int code, String result, String msg, T data) {
        this.code = code;
        this.result = result;
        this.msg = msg;
        this.data = data;
    }

    public static ApiResult withData(ApiResult other, Object newData) {
        return new ApiResult(other.code, other.result, other.msg, newData);
    }

    public boolean isOk() {
        // The comparison ignores case, so "OK" passes; a null result returns false, and the status
        // code is not consulted.
        return "ok".equalsIgnoreCase(result);
    }

}
