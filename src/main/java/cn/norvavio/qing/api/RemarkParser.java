/*
 * Builds a single LastRemark from the "remark" object of an ok response, or returns null when the
 * response is not ok.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.LastRemark;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.http.request.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

final class RemarkParser extends ResponseParser {
    @Override
    public Object parseJson(ApiResponse response) throws JSONException {
        return this.parseRemark(response);
    }

    public LastRemark parseRemark(ApiResponse response) throws JSONException {
        LastRemark remark = null;
        if(response.isOk()) {
            JSONObject jo = (JSONObject)response.data;
            // Throws JSONException when "remark" is absent or is not an object.
            JSONObject jsonRemark = jo.getJSONObject("remark");
            remark = LastRemark.fromJson(jsonRemark);
        }

        return remark;
    }
}
