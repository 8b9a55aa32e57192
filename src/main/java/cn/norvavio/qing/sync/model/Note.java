/*
 * Holds one note parsed by fromJson from four required JSON keys; it cannot change after
 * construction.
 */
package cn.norvavio.qing.sync.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Note extends BaseEntity {
    public final String id;
    public final String content;
    public final long createdTime;
    public final String summary;

    public Note(String id, String content, long createdTime, String summary) {
        this.id = id;
        this.content = content;
        this.createdTime = createdTime;
        this.summary = summary;
    }

    /**
     * Every key is required; ctime is in epoch seconds.
     */
    public static Note fromJson(JSONObject json) throws JSONException {
        // A missing key throws JSONException. ctime is in seconds, so millisecond time APIs need
        // it times 1000: 5 becomes 5000.
        return new Note(
                json.getString("id"),
                json.getString("content"),
                json.getLong("ctime"),
                json.getString("summary"));
    }
}
