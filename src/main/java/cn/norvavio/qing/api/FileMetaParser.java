/*
 * Builds an UploadPlan from the "fileinfo" object nested in an OK response's data, and returns
 * null whenever the response is not OK.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.sync.model.UploadPlan;

import org.json.JSONException;
import org.json.JSONObject;

final class FileMetaParser extends ResponseParser {
    @Override
    public UploadPlan parseJson(ApiResponse response) throws JSONException {
        if (response.isOk()) {
            return UploadPlan.fromJson(((JSONObject) response.data).getJSONObject("fileinfo"));
        }
        return null;
    }
}
