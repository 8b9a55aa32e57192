/*
 * Returns the LightlinkInfo that LightlinkInfo.fromJson builds from the "lightlink" object of an
 * ok response, or null when the response is not ok.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.LightlinkInfo;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.http.request.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

final class LightLinkInfoParser extends ResponseParser {
    @Override
    public Object parseJson(ApiResponse response) throws JSONException {
        return this.parseLightLink(response);
    }

    public LightlinkInfo parseLightLink(ApiResponse response) throws JSONException {
        LightlinkInfo lightLink = null;
        if(response.isOk()) {
            JSONObject jo = (JSONObject)response.data;
            // A missing "lightlink" key throws JSONException rather than producing null.
            JSONObject lightlink = jo.getJSONObject("lightlink");
            lightLink = LightlinkInfo.fromJson(lightlink);
        }

        return lightLink;
    }
}
