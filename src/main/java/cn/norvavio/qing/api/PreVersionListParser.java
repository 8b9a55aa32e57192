/*
 * Converts the "preversions" array in an OK response's data into a list of DownloadTask through
 * DownloadTask.listFromJson, and a response that is not OK yields null.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.sync.model.DownloadTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class PreVersionListParser extends ResponseParser {
    @Override
    public ArrayList<DownloadTask> parseJson(ApiResponse response) throws JSONException {
        if (response.isOk()) {
            return DownloadTask.listFromJson(((JSONObject) response.data).getJSONArray("preversions"));
        }
        return null;
    }
}
