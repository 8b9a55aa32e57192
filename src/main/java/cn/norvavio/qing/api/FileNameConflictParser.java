/*
 * Reads a FileItem from the "fileinfo" object when the response is OK or its result is
 * "fileNameConflict" in any letter case, so the conflicting entry can still be returned; otherwise
 * it returns null.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class FileNameConflictParser extends ResponseParser {
    @Override
    public FileItem parseJson(ApiResponse response) throws JSONException {
        if (response.isOk() || "fileNameConflict".equalsIgnoreCase(response.result)) {
            return FileItem.fromJson(((JSONObject) response.data).getJSONObject("fileinfo"));
        }
        return null;
    }
}
