/*
 * Converts the "groups" array of an OK response's data into a list of GroupInfo using
 * GroupInfo.listFromJson; a response that is not OK returns null.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class GroupListParser extends ResponseParser {
    @Override
    public ArrayList<GroupInfo> parseJson(ApiResponse response) throws JSONException {
        if (response.isOk()) {
            return GroupInfo.listFromJson(((JSONObject) response.data).getJSONArray("groups"));
        }
        return null;
    }
}
