/*
 * Builds a BatchResult from the whole data object of an OK response, and returns null for any
 * response that is not OK.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.sync.model.BatchResult;

import org.json.JSONException;
import org.json.JSONObject;

final class ErrorInfoParser extends ResponseParser {
    @Override
    public BatchResult parseJson(ApiResponse response) throws JSONException {
        if (response.isOk()) {
            // The data must be a JSONObject, or the cast throws ClassCastException.
            return BatchResult.fromJson((JSONObject) response.data);
        }
        return null;
    }
}
