/*
 * For an OK response, GroupInfo.fromJson reads the "group" object of the data; otherwise null is
 * returned without touching the data.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class GroupInfoParser extends ResponseParser {
    @Override
    public GroupInfo parseJson(ApiResponse response) throws JSONException {
        if (response.isOk()) {
            return GroupInfo.fromJson(((JSONObject) response.data).getJSONObject("group"));
        }
        return null;
    }
}
