/*
 * Builds an UploadTask from the whole data object when the response is OK or its result equals
 * "exist" in any letter case, and returns null otherwise.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.sync.model.UploadTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ExistResultParser extends ResponseParser {

    @Override
    public UploadTask parseJson(ApiResponse response) throws JSONException {
        // Calling equalsIgnoreCase on the literal keeps a null result from throwing.
        if (response.isOk() || "exist".equalsIgnoreCase(response.result)) {
            return UploadTask.fromJson((JSONObject) response.data);
        }
        return null;
    }
}
