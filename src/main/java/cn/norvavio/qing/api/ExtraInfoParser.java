/*
 * Turns the data object of an OK response into a ThirdPartyToken through ThirdPartyToken.fromJson,
 * and responses that are not OK produce null.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.sync.model.ThirdPartyToken;

import org.json.JSONException;
import org.json.JSONObject;

final class ExtraInfoParser extends ResponseParser {
    @Override
    public ThirdPartyToken parseJson(ApiResponse response) throws JSONException {
        if (response.isOk()) {
            return ThirdPartyToken.fromJson((JSONObject) response.data);
        }
        return null;
    }
}
