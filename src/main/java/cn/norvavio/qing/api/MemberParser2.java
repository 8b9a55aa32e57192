/*
 * Creates a Session from the entire data object of an OK response through Session.fromJson, and
 * responses that are not OK give null.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.auth.Session;

import org.json.JSONException;
import org.json.JSONObject;

final class MemberParser2 extends ResponseParser {
    @Override
    public Session parseJson(ApiResponse response) throws JSONException {
        if (response.isOk()) {
            return Session.fromJson((JSONObject) response.data);
        }
        return null;
    }
}
