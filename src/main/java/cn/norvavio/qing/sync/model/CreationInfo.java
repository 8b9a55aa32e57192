package cn.norvavio.qing.sync.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One group type the user may create ("normal", "team" or "advanced") with its quota and counts.
 * id is what createGroup sends as the type.
 */
public class CreationInfo extends BaseEntity {
    public final String id;
    public final String type;
    public final String quota;
    public final long limitCount;
    public final long usedCount;
    public final long contentCount;
    public final long contentLimit;

    public CreationInfo(String id, String type, String quota, long limitCount, long usedCount, long contentCount,
                        long contentLimit) {
        this.id = id;
        this.type = type;
        this.quota = quota;
        this.limitCount = limitCount;
        this.usedCount = usedCount;
        this.contentCount = contentCount;
        this.contentLimit = contentLimit;
    }

    /**
     * Every key is required; quota is kept as text.
     */
    public static CreationInfo fromJson(JSONObject json) throws JSONException {
        return new CreationInfo(
                json.getString("id"),
                json.getString("type"),
                json.getString("quota"),
                json.getLong("limit_count"),
                json.getLong("used_count"),
                json.getLong("content_count"),
                json.getLong("content_limit"));
    }

    /**
     * One malformed element fails the whole array; no partial list is returned.
     */
    public static ArrayList listFromJson(JSONArray json) throws JSONException {
        ArrayList al = new ArrayList(json.length());
        for (int i = 0; i < json.length(); i++) {
            al.add(fromJson(json.getJSONObject(i)));
        }
        return al;
    }
}
