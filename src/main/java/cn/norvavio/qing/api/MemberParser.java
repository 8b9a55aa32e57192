/*
 * Builds one MemberInfo from the "member" object in an ok response's data. Other responses give
 * null.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.MemberInfo;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.http.request.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

final class MemberParser extends ResponseParser {
    @Override
    public Object parseJson(ApiResponse response) throws JSONException {
        return this.parseMember(response);
    }

    public MemberInfo parseMember(ApiResponse response) throws JSONException {
        MemberInfo member = null;
        if(response.isOk()) {
            JSONObject jo = (JSONObject)response.data;
            // Throws JSONException if "member" is absent or is not an object; the cast above
            // throws ClassCastException if data is not a JSONObject.
            JSONObject jsonMember = jo.getJSONObject("member");
            member = MemberInfo.fromJson(jsonMember);
        }

        return member;
    }
}
