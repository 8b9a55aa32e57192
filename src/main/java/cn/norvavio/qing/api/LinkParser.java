/*
 * Builds a CheckedUrl from the "link" object in an OK response's data; when the response is not OK
 * the method returns null.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.sync.model.CheckedUrl;

import org.json.JSONException;
import org.json.JSONObject;

final class LinkParser extends ResponseParser {

    @Override
    public CheckedUrl parseJson(ApiResponse response) throws JSONException {
        if (response.isOk()) {
            return CheckedUrl.fromJson(((JSONObject) response.data).getJSONObject("link"));
        }
        return null;
    }
}
