/*
 * Returns the "wps_sid" string from the data object of an ok response, or null when the response
 * is not ok. A missing key throws JSONException.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.http.request.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

final class SidParser extends ResponseParser {
    @Override
    public Object parseJson(ApiResponse response) throws JSONException {
        return this.parseSid(response);
    }

    public String parseSid(ApiResponse response) throws JSONException {
        String sid = null;
        if(response.isOk()) {
            JSONObject jo = (JSONObject)response.data;
            sid = jo.getString("wps_sid");
        }

        return sid;
    }
}
