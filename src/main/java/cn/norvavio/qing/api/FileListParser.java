/*
 * Converts the "files" array of an ok response into a list of FileItem objects through
 * FileItem.fromJsonArray, and returns null for any response that is not ok.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.http.request.ResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FileListParser extends ResponseParser {
    @Override
    public Object parseJson(ApiResponse response) throws JSONException {
        return this.parseFiles(response);
    }

    public ArrayList<FileItem> parseFiles(ApiResponse response) throws JSONException {
        // Stays null unless the response is ok, which is how callers tell a failed call apart from
        // an empty list.
        ArrayList files = null;
        if(response.isOk()) {
            JSONObject jo = (JSONObject)response.data;
            JSONArray ja = jo.getJSONArray("files");
            files = FileItem.fromJsonArray(ja);
        }

        return files;
    }
}
