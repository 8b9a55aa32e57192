/*
 * Holds a remark as nested under last_remark in an activity entry, with its author, text,
 * timestamp and allowed action strings. fromJson reads the actions array first, then every other
 * key, and fromJsonArray applies it to each element of an array.
 */
package cn.norvavio.qing.sync.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastRemark extends BaseEntity {
    public final String id;
    public final String parentId;
    public final String userId;
    public final Author creator;
    public final String cardId;
    public final String content;
    public final long ctime;
    public final String istop;
    /**
     * Unlike the other fields, this list is not final, so it can be replaced after construction.
     */
    public ArrayList actions;

    public LastRemark(String id, String parentId, String userId, Author creator, String cardId, String content, long ctime,
                      String istop, ArrayList actions) {
        this.id = id;
        this.parentId = parentId;
        this.userId = userId;
        this.creator = creator;
        this.cardId = cardId;
        this.content = content;
        this.ctime = ctime;
        this.istop = istop;
        this.actions = actions;
    }

    /**
     * Every key is required; actions must be an array of strings and creator must be an object,
     * otherwise JSONException is thrown.
     */
    public static LastRemark fromJson(JSONObject json) throws JSONException {
        JSONArray actions = json.getJSONArray("actions");
        ArrayList al = new ArrayList(actions.length());
        for (int i = 0; i < actions.length(); i++) {
            al.add(actions.getString(i));
        }

        return new LastRemark(
                json.getString("id"),
                json.getString("parentid"),
                json.getString("userid"),
                Author.fromJson(json.getJSONObject("creator")),
                json.getString("cardid"),
                json.getString("content"),
                json.getLong("ctime"),
                json.getString("istop"),
                al);
    }

    /**
     * Fails as a whole on the first bad element.
     */
    public static ArrayList fromJsonArray(JSONArray json) throws JSONException {
        ArrayList al = new ArrayList(json.length());
        for (int i = 0; i < json.length(); i++) {
            al.add(fromJson(json.getJSONObject(i)));
        }
        return al;
    }
}
