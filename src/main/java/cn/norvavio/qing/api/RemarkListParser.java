/*
 * Reads the "remarks" array of an ok response into LastRemark objects through
 * LastRemark.fromJsonArray. Other responses yield null.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.LastRemark;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.http.request.ResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RemarkListParser extends ResponseParser {
    @Override
    public Object parseJson(ApiResponse response) throws JSONException {
        return this.parseRemarks(response);
    }

    public ArrayList<LastRemark> parseRemarks(ApiResponse response) throws JSONException {
        ArrayList remarks = null;
        if(response.isOk()) {
            JSONObject jo = (JSONObject)response.data;
            // getJSONArray throws JSONException when "remarks" is missing or is not an array, so
            // an ok response without it fails.
            JSONArray remarkArray = jo.getJSONArray("remarks");
            remarks = LastRemark.fromJsonArray(remarkArray);
        }

        return remarks;
    }
}
