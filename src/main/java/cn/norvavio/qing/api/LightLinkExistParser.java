/*
 * Reads the "lightlink" object into a LightlinkInfo for ok responses and for the result
 * "lightLinkExist", matched ignoring case. Other results return null.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.LightlinkInfo;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.http.request.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

final class LightLinkExistParser extends ResponseParser {
    @Override
    public Object parseJson(ApiResponse response) throws JSONException {
        return this.parseLightLinkExist(response);
    }

    public LightlinkInfo parseLightLinkExist(ApiResponse response) throws JSONException {
        LightlinkInfo lightlink = null;
        if(response.isOk() || "lightLinkExist".equalsIgnoreCase(response.result)) {
            JSONObject jo = (JSONObject)response.data;
            // There is no fallback here, unlike the check parsers: a missing "lightlink" object
            // throws JSONException.
            JSONObject jsonLightlink = jo.getJSONObject("lightlink");
            lightlink = LightlinkInfo.fromJson(jsonLightlink);
        }

        return lightlink;
    }
}
