/*
 * Extracts the "fileinfo" object from an OK response's data and builds a FileItem from it; a
 * response that is not OK yields null.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class FileInfoParser2 extends ResponseParser {
    @Override
    public FileItem parseJson(ApiResponse response) throws JSONException {
        if (response.isOk()) {
            // A missing "fileinfo" key throws JSONException instead of returning null.
            return FileItem.fromJson(((JSONObject) response.data).getJSONObject("fileinfo"));
        }
        return null;
    }
}
