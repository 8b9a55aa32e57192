/*
 * Wraps a parsed JSON reply together with the SignedRequest that produced it. The constructor
 * requires a "result" key and throws JSONException without it, while a missing "msg" becomes an
 * empty string. handle turns the raw response into an ApiResult carrying the parser's output,
 * reports it to the global ResultCallback if one is configured, and returns it.
 */
package cn.norvavio.qing.http.request;

import cn.norvavio.qing.api.QingSdk;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.listener.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse extends ApiResult {

    private final SignedRequest request;

    public ApiResponse(SignedRequest request, int statusCode, JSONObject json)
            throws JSONException {
        super(statusCode, json.getString("result"), json.optString("msg"), json);
        this.request = request;
    }

    public ApiResult handle(ResponseParser parser)
            throws StateException {
        Object parsedData = parser == null ? null : parser.parse(this);
        // The code, result and msg are copied unchanged; only data changes from the raw JSONObject
        // to the parsed value, which is null when no parser is given.
        ApiResult apiResult = new ApiResult(this.code, this.result, this.msg, parsedData);
        ResultCallback callback = QingSdk.getConfig().getResultCallback();
        if (callback != null) {
            callback.onResult(request, apiResult);
        }
        return apiResult;
    }

}
