/*
 * Maps the "members" array of an ok response to MemberInfo objects through
 * MemberInfo.fromJsonArray. For a response that is not ok, the result is null.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.MemberInfo;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.http.request.ResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MemberListParser extends ResponseParser {
    @Override
    public Object parseJson(ApiResponse response) throws JSONException {
        return this.parseMembers(response);
    }

    public ArrayList<MemberInfo> parseMembers(ApiResponse response) throws JSONException {
        ArrayList members = null;
        if(response.isOk()) {
            JSONObject jo = (JSONObject)response.data;
            // Throws JSONException when "members" is missing or is not an array, so an ok response
            // must carry it.
            JSONArray arr = jo.getJSONArray("members");
            members = MemberInfo.fromJsonArray(arr);
        }

        return members;
    }
}
