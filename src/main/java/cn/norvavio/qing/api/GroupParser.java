/*
 * Builds a GroupInfo from the "group" object of the data when the response is OK, and returns null
 * otherwise.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class GroupParser extends ResponseParser {
    @Override
    public GroupInfo parseJson(ApiResponse response) throws JSONException {
        if (response.isOk()) {
            // Throws JSONException if "group" is absent.
            return GroupInfo.fromJson(((JSONObject) response.data).getJSONObject("group"));
        }
        return null;
    }
}
