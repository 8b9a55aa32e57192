/*
 * Holds one comment with its author and the card it is attached to; fromJson builds the nested
 * Author and FileComment, and fromJsonArray applies fromJson to each array element.
 */
package cn.norvavio.qing.sync.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends BaseEntity {
    public final String content;
    public final long ctime;
    public final Author creator;
    public final String groupName;
    public final String mediaType;
    public final String id;
    public final FileComment card;

    public Comment(String content, long ctime, Author creator, String groupName, String mediaType, String id, FileComment card) {
        this.content = content;
        this.ctime = ctime;
        this.creator = creator;
        this.groupName = groupName;
        this.mediaType = mediaType;
        this.id = id;
        this.card = card;
    }

    /**
     * All seven keys are required, and "card" and "creator" must be objects, so a missing or null
     * card throws JSONException instead of leaving the field null.
     */
    public static Comment fromJson(JSONObject json) throws JSONException {
        return new Comment(
                json.getString("content"),
                json.getLong("ctime"),
                Author.fromJson(json.getJSONObject("creator")),
                json.getString("group_name"),
                json.getString("mtype"),
                json.getString("id"),
                FileComment.fromJson(json.getJSONObject("card")));
    }

    /**
     * Any element that is not a parseable object aborts the whole list.
     */
    public static ArrayList fromJsonArray(JSONArray json) throws JSONException {
        ArrayList al = new ArrayList(json.length());
        for (int i = 0; i < json.length(); i++) {
            al.add(fromJson(json.getJSONObject(i)));
        }
        return al;
    }
}
