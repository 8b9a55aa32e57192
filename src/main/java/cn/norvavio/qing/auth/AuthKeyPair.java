/*
 * Immutable, serializable pair of an access id and a secret key, stored as public final fields and
 * written to or read from JSON under the keys "access_id" and "secret_key". Equality and hashing
 * use both fields, and null fields are allowed.
 */
package cn.norvavio.qing.auth;

import java.io.Serializable;

import cn.norvavio.qing.log.QingLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AuthKeyPair implements Serializable {
	public final String accessId;
	public final String secretKey;

	public AuthKeyPair(String accessId, String secretKey) {
		this.accessId = accessId;
		this.secretKey = secretKey;
	}

	/**
	 * Throws JSONException when either key is absent, so a partial object never yields a pair.
	 */
	public AuthKeyPair(JSONObject json) throws JSONException {
		this(json.getString("access_id"), json.getString("secret_key"));
	}

	/**
	 * Returns null rather than throwing when a put fails, so callers must check the result before
	 * using it.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("access_id", accessId);
			json.put("secret_key", secretKey);
		} catch (JSONException e) {
			QingLog.errorWithCause(e, "can not convert to json object.");
			json = null;
		}
		return json;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With prime 31 the result is 31 * (31 + h(accessId)) + h(secretKey), and a null field
		// contributes 0.
		result = prime * result + ((accessId == null) ? 0 : accessId.hashCode());
		result = prime * result
				+ ((secretKey == null) ? 0 : secretKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact runtime classes, so an AccessKeyPair and a JsonKeyPair with the same
		// values are not equal.
		if (getClass() != obj.getClass())
			return false;
		AuthKeyPair other = (AuthKeyPair) obj;
		if (accessId == null) {
			if (other.accessId != null)
				return false;
		} else if (!accessId.equals(other.accessId))
			return false;
		if (secretKey == null) {
			if (other.secretKey != null)
				return false;
		} else if (!secretKey.equals(other.secretKey))
			return false;
		return true;
	}

}
