/*
 * Pairs a URL with its check code, read from the required "url" and "chkcode" keys; a missing key
 * throws JSONException.
 */
package cn.norvavio.qing.sync.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckedUrl extends BaseEntity {
    public final String url;
    public final String checkCode;

    public CheckedUrl(String url, String checkCode) {
        this.url = url;
        this.checkCode = checkCode;
    }

    public static CheckedUrl fromJson(JSONObject json) throws JSONException {
        return new CheckedUrl(json.getString("url"), json.getString("chkcode"));
    }
}
