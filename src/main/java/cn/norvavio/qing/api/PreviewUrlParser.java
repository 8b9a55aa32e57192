/*
 * Returns the "previewurl" string from an OK response's data, or null when it is not OK; getString
 * throws JSONException if the key is missing.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class PreviewUrlParser extends ResponseParser {
    @Override
    public String parseJson(ApiResponse response) throws JSONException {
        if (response.isOk()) {
            return ((JSONObject) response.data).getString("previewurl");
        }
        return null;
    }
}
