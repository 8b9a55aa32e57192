/*
 * Login session made of a key pair and the user's info, converted to and from a JSON object with
 * "user" and "authkeypair" entries. For storage, that JSON is turned into UTF-8 bytes and then a
 * Base64 string, and decoding reverses those steps. fromJson reads a different, flatter layout in
 * which the key pair may be missing and is then rebuilt from the user id.
 */
package cn.norvavio.qing.auth;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.norvavio.qing.log.QingLog;
import cn.norvavio.qing.sync.model.BaseEntity;
import cn.norvavio.qing.sync.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Session extends BaseEntity {
	private final JsonKeyPair keyPair;
	private final UserInfo user;

	private Session(String accessId, String secretKey, UserInfo user) {
		keyPair = new JsonKeyPair(accessId, secretKey);
		this.user = user;
	}

	/**
	 * Reads the same layout that toJson writes, and throws if either nested object is missing.
	 */
	public Session(JSONObject json) throws JSONException {
		JSONObject userjson = json.getJSONObject("user");
		JSONObject authjson = json.getJSONObject("authkeypair");
		keyPair = new JsonKeyPair(authjson);
		user = UserInfo.fromJson(userjson);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("user", user.toJson());
			json.put("authkeypair", keyPair.toJson());
		} catch (JSONException e) {
			QingLog.errorWithCause(e, "can not convert to json object.");
			json = null;
		}
		return json;
	}

	/**
	 * Swallows every failure (bad Base64, bad JSON, missing keys) and returns null, so callers
	 * must test for null.
	 */
	public static Session fromEncodedString(String str) {
		Session s = null;
		byte[] bs;
		try {
			bs = Base64.decode(str, Base64.DEFAULT);
			String jsons = new String(bs, "utf-8");
			JSONObject json = new JSONObject(jsons);
			s = new Session(json);
		} catch (Exception e) {
			Log.d("Session", "can not decode session from string", e);
		}
		return s;
	}

	/**
	 * Unlike decoding, encoding fails loudly: a null JSON object or a missing UTF-8 charset ends
	 * in a RuntimeException.
	 */
	public String toEncodedString() {
		JSONObject json = toJson();
		if (json != null) {
			try {
				byte[] bs;
				bs = json.toString().getBytes("utf-8");
				return Base64.encodeToString(bs, Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
			}
		}
		throw new RuntimeException("can not encode session to string");
	}

	public JsonKeyPair getKeyPair() {
		return keyPair;
	}

	public UserInfo getUser() {
		return user;
	}

	/**
	 * If "accessid" is absent or empty, the user id becomes the access id and "secret_key" is
	 * required; otherwise "secretkey" is read with optString.
	 */
	public static Session fromJson(JSONObject jobj) throws JSONException {
		UserInfo user = UserInfo.fromJson(jobj.getJSONObject("user"));
		String accessId = jobj.optString("accessid");
		String secretKey = jobj.optString("secretkey");

		if (TextUtils.isEmpty(accessId)) {
			accessId = user.userId;
			secretKey = jobj.getString("secret_key");
		}
		return new Session(accessId, secretKey, user);
	}
}
