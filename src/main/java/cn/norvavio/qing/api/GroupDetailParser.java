/*
 * Returns the GroupInfo built from the "group" object inside an OK response's data; responses that
 * are not OK give null and their data is left unread.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class GroupDetailParser extends ResponseParser {
    @Override
    public GroupInfo parseJson(ApiResponse response) throws JSONException {
        if (response.isOk()) {
            return GroupInfo.fromJson(((JSONObject) response.data).getJSONObject("group"));
        }
        return null;
    }
}
