/*
 * Builds an UploadPlan from the "fileinfo" object of an ok response through UploadPlan.fromJson.
 * Responses that are not ok give null, so callers must check for null before using the plan.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.UploadPlan;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.http.request.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

final class FileInfoParser extends ResponseParser {
    @Override
    public Object parseJson(ApiResponse response) throws JSONException {
        return this.parseFileInfo(response);
    }

    public UploadPlan parseFileInfo(ApiResponse response) throws JSONException {
        UploadPlan plan = null;
        if(response.isOk()) {
            JSONObject jo = (JSONObject)response.data;
            // Throws JSONException when "fileinfo" is missing.
            JSONObject info = jo.getJSONObject("fileinfo");
            plan = UploadPlan.fromJson(info);
        }

        return plan;
    }
}
