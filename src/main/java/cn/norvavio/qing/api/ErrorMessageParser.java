/*
 * Returns the "msg" string from the data object of an OK response, or null when the response is
 * not OK.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class ErrorMessageParser extends ResponseParser {
    @Override
    public String parseJson(ApiResponse response) throws JSONException {
        if (response.isOk()) {
            // getString throws JSONException if "msg" is absent.
            return ((JSONObject) response.data).getString("msg");
        }
        return null;
    }
}
