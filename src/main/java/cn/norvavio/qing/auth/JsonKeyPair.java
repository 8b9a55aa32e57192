/*
 * Key pair type that can also be built from a JSON object holding "access_id" and "secret_key".
 */
package cn.norvavio.qing.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonKeyPair extends AuthKeyPair {

	public JsonKeyPair(String accessId, String secretKey) {
		super(accessId, secretKey);
	}

	public JsonKeyPair(JSONObject json) throws JSONException {
		super(json);
	}
}
