/*
 * Converts an OK response into a list of CreationInfo built from the "creationinfos" array in its
 * data object, and returns null for any other response.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.sync.model.CreationInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class CreationInfoListParser extends ResponseParser {
    @Override
    public ArrayList<CreationInfo> parseJson(ApiResponse response) throws JSONException {
        if (response.isOk()) {
            // A missing "creationinfos" key makes getJSONArray throw JSONException to the caller.
            return CreationInfo.listFromJson(((JSONObject) response.data).getJSONArray("creationinfos"));
        }
        return null;
    }
}
