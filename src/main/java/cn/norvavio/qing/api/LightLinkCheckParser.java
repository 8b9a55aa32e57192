/*
 * Turns the response of a light-link check into a LightlinkInfo. Ok responses are read, and so are
 * responses whose result is "lightLinkExist" or "lightlinkChkcodeWrong", matched
 * case-insensitively. Every other result returns null.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.LightlinkInfo;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.http.request.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

final class LightLinkCheckParser extends ResponseParser {
    @Override
    public Object parseJson(ApiResponse response) throws JSONException {
        return this.parseLightLinkCheck(response);
    }

    public LightlinkInfo parseLightLinkCheck(ApiResponse response) throws JSONException {
        LightlinkInfo lightlink = null;
        if(response.isOk() || "lightLinkExist".equalsIgnoreCase(response.result) || "lightlinkChkcodeWrong".equalsIgnoreCase(response.result)) {
            JSONObject jo = (JSONObject)response.data;
            // A missing "lightlink" gives null here instead of an exception, which leads to the
            // name-only stub in the else branch.
            JSONObject jsonLightlink = jo.optJSONObject("lightlink");
            if(jsonLightlink != null) {
                lightlink = LightlinkInfo.fromJson(jsonLightlink);
            } else {
                // Without link details only the file name is known
                String fiileName = jo.getString("fname");
                lightlink = new LightlinkInfo(null, null, null, null, null, null, null, null, null, fiileName, null, null, null, null, null, -1L, null, null, null);
            }
        }

        return lightlink;
    }
}
