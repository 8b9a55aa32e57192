/*
 * For an OK response, FileItem.fromJson reads the nested "fileinfo" object of the data; for any
 * other response the result is null, and the data is not read.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class FileInfoResultParser extends ResponseParser {
    @Override
    public FileItem parseJson(ApiResponse response) throws JSONException {
        if (response.isOk()) {
            return FileItem.fromJson(((JSONObject) response.data).getJSONObject("fileinfo"));
        }
        return null;
    }
}
