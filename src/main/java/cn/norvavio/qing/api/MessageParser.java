/*
 * Returns the "msg" string of an OK response's data, or null otherwise; a missing "msg" key throws
 * JSONException.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class MessageParser extends ResponseParser {
    @Override
    public String parseJson(ApiResponse response) throws JSONException {
        if (response.isOk()) {
            return ((JSONObject) response.data).getString("msg");
        }
        return null;
    }
}
