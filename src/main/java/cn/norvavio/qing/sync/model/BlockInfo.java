/*
 * Describes one block of an upload plan: its SHA-1 string, its byte size and the URLs it can be
 * sent to, all read from required keys.
 */
package cn.norvavio.qing.sync.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockInfo extends BaseEntity {
    public final String sha1;
    public final long size;
    public final ArrayList urls;

    public BlockInfo(String sha1, long size, ArrayList urls) {
        this.sha1 = sha1;
        this.size = size;
        this.urls = urls;
    }

    public static BlockInfo fromJson(JSONObject json) throws JSONException {
        // Every element of "urls" must be a string, and the list keeps the array order.
        JSONArray urlsArray = json.getJSONArray("urls");
        ArrayList urls = new ArrayList(urlsArray.length());

        for (int i = 0; i < urlsArray.length(); i++) {
            urls.add(urlsArray.getString(i));
        }

        return new BlockInfo(json.getString("sha1"), json.getLong("size"), urls);
    }
}
