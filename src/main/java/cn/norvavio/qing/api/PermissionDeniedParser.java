/*
 * Builds a BatchResult from the data object only when the result is "PermissionDenied" in any
 * letter case, so OK responses return null here.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.sync.model.BatchResult;

import org.json.JSONException;
import org.json.JSONObject;

final class PermissionDeniedParser extends ResponseParser {
    @Override
    public BatchResult parseJson(ApiResponse response) throws JSONException {
        if ("PermissionDenied".equalsIgnoreCase(response.result)) {
            return BatchResult.fromJson((JSONObject) response.data);
        }
        return null;
    }
}
