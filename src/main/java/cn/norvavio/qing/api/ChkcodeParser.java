/*
 * Reads the "chkcode" string from the data object of an ok response and returns it, or returns
 * null when the response is not ok.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.http.request.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

final class ChkcodeParser extends ResponseParser {
    @Override
    public Object parseJson(ApiResponse response) throws JSONException {
        return this.parseChkcode(response);
    }

    public String parseChkcode(ApiResponse response) throws JSONException {
        String chkcode = null;
        if(response.isOk()) {
            // The cast throws ClassCastException if data is not a JSONObject, and getString throws
            // if "chkcode" is absent.
            JSONObject jo = (JSONObject)response.data;
            chkcode = new String(jo.getString("chkcode"));
        }

        return chkcode;
    }
}
