/*
 * Pairs a third-party id with its token, read from the required camel-case "thirdId" key and the
 * "token" key; if either is missing, JSONException is thrown.
 */
package cn.norvavio.qing.sync.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyToken extends BaseEntity {
    public final String thirdId;
    public final String token;

    public ThirdPartyToken(String thirdId, String token) {
        this.thirdId = thirdId;
        this.token = token;
    }

    public static ThirdPartyToken fromJson(JSONObject json) throws JSONException {
        return new ThirdPartyToken(json.getString("thirdId"), json.getString("token"));
    }
}
