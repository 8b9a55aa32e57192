/*
 * Turns the "lightlinks" array of an ok response into a list of LightlinkInfo through
 * LightlinkInfo.fromJsonArray. A response that is not ok returns null instead of an empty list.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.LightlinkInfo;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.http.request.ResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LightLinkListParser extends ResponseParser {
    @Override
    public Object parseJson(ApiResponse response) throws JSONException {
        return this.parseLightLinks(response);
    }

    public ArrayList<LightlinkInfo> parseLightLinks(ApiResponse response) throws JSONException {
        ArrayList copyLinks = null;
        if(response.isOk()) {
            JSONObject jo = (JSONObject)response.data;
            // getJSONArray throws JSONException when the key is absent or holds a value that is
            // not an array.
            JSONArray lightlinks = jo.getJSONArray("lightlinks");
            copyLinks = LightlinkInfo.fromJsonArray(lightlinks);
        }

        return copyLinks;
    }
}
