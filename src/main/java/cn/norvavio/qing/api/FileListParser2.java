/*
 * Maps the "files" array of an OK response's data to a list of FileItem through
 * FileItem.fromJsonArray; other responses return null, not an empty list.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class FileListParser2 extends ResponseParser {
    @Override
    public ArrayList<FileItem> parseJson(ApiResponse response) throws JSONException {
        if (response.isOk()) {
            return FileItem.fromJsonArray(((JSONObject) response.data).getJSONArray("files"));
        }
        return null;
    }
}
