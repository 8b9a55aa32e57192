/*
 * Holds one activity feed entry parsed from a server JSON object, with nested user, file, note and
 * last-remark objects built by their own fromJson methods. fromJsonArray maps a JSON array element
 * by element through fromJson. fromJson reads the nested parts first, then passes everything to
 * the constructor in one call. Scalar fields and the creator and editor objects are required,
 * while file, note and last_remark may be missing.
 */
package cn.norvavio.qing.sync.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEntry extends BaseEntity {
    public final UserInfo creator;
    public final String title;
    public final String targetId;
    public final String detail;
    public final String ctype;
    public final String id;
    public final String display;
    public final String istop;
    public final UserInfo editor;
    public final FileMeta file;
    public final long mtime;
    public final long remarkCount;
    public final String groupDisabled;
    public final String groupId;
    /**
     * Raw list holding the action strings copied from the "actions" array, in array order.
     */
    public final ArrayList actions;
    public final String icon;
    public final Note note;
    public final LastRemark lastRemark;

    public ActivityEntry(UserInfo creator, String title, String targetId, String detail, String ctype, String id,
                         String display, String istop, UserInfo editor, FileMeta file, long mtime, long remarkCount, String
                                 groupDisabled, String groupId, ArrayList actions, String icon, Note note, LastRemark lastRemark) {
        this.creator = creator;
        this.title = title;
        this.targetId = targetId;
        this.detail = detail;
        this.ctype = ctype;
        this.id = id;
        this.display = display;
        this.istop = istop;
        this.editor = editor;
        this.file = file;
        this.mtime = mtime;
        this.remarkCount = remarkCount;
        this.groupDisabled = groupDisabled;
        this.groupId = groupId;
        this.actions = actions;
        this.icon = icon;
        this.note = note;
        this.lastRemark = lastRemark;
    }

    /**
     * Throws JSONException when any required key is missing or has the wrong type, so one bad
     * field rejects the whole entry.
     */
    public static ActivityEntry fromJson(JSONObject json) throws JSONException {
        // The "actions" key is required, and each of its elements is read as a string.
        JSONArray actions = json.getJSONArray("actions");
        ArrayList al = new ArrayList(actions.length());
        for (int i = 0; i < actions.length(); i++) {
            al.add(actions.getString(i));
        }

        FileMeta file = null;
        // An absent key, a non-object value or an empty object {} all leave file null instead of
        // building a FileMeta from it; note and last_remark below follow the same rule.
        if (null != json.optJSONObject("file") && json.optJSONObject("file").length() > 0) {
            file = FileMeta.fromJson(json.optJSONObject("file"));
        }

        Note note = null;
        if (null != json.optJSONObject("note") && json.optJSONObject("note").length() > 0) {
            note = Note.fromJson(json.optJSONObject("note"));
        }

        LastRemark lastRemark = null;
        if (null != json.optJSONObject("last_remark") && json.optJSONObject("last_remark").length() > 0) {
            lastRemark = LastRemark.fromJson(json.optJSONObject("last_remark"));
        }

        return new ActivityEntry(
                UserInfo.fromJson(json.getJSONObject("creator")),
                json.getString("title"),
                json.getString("target_id"),
                json.getString("detail"),
                json.getString("ctype"),
                json.getString("id"),
                json.getString("display"),
                json.getString("istop"),
                UserInfo.fromJson(json.getJSONObject("editor")),
                file,
                json.getLong("mtime"),
                json.getLong("remarkcount"),
                json.getString("group_disabled"),
                json.getString("groupid"),
                al,
                json.getString("icon"),
                note,
                lastRemark);
    }

    /**
     * Each element must be a JSON object; the first element that fails to parse aborts the call,
     * so no partial list is returned.
     */
    public static ArrayList fromJsonArray(JSONArray json) throws JSONException {
        ArrayList al = new ArrayList(json.length());
        for (int i = 0; i < json.length(); i++) {
            al.add(fromJson(json.getJSONObject(i)));
        }
        return al;
    }
}
