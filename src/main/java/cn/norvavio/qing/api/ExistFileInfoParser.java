/*
 * Reads a FileItem from the "fileinfo" object of the response data when the response is OK or its
 * result is "exist", and returns null otherwise.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class ExistFileInfoParser extends ResponseParser {
    @Override
    public FileItem parseJson(ApiResponse response) throws JSONException {
        // Letter case is ignored, and a null result just fails the check because equalsIgnoreCase
        // is called on the literal.
        if (response.isOk() || "exist".equalsIgnoreCase(response.result)) {
            return FileItem.fromJson(((JSONObject) response.data).getJSONObject("fileinfo"));
        }
        return null;
    }
}
