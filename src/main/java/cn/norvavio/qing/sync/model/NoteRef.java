/*
 * Holds a note title; fromJson maps a null object to null and a missing "title" to an empty
 * string.
 */
package cn.norvavio.qing.sync.model;

import org.json.JSONObject;

public class NoteRef extends BaseEntity {
    public final String title;

    public NoteRef(String title) {
        this.title = title;
    }

    public static NoteRef fromJson(JSONObject json) {
        return json == null ? null : new NoteRef(json.optString("title"));
    }
}
