/*
 * Turns one group record from the server's JSON into an immutable object whose keys follow the
 * personal_space columns. fromJson reads each key into a constructor parameter, and the
 * constructor stores it both under its own field and under every alias field mapped to it.
 * listFromJson calls fromJson on each array element in order. Once built, an instance never
 * changes.
 */
package cn.norvavio.qing.sync.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group. The constructor follows the personal_space columns; the fields after helpLink are the
 * names other callers read the same values under.
 */
public class GroupInfo extends BaseEntity {
    public final String status;
    public final String groupId;
    public final String name;
    public final String creator;
    public final long createTime;
    public final long modifyTime;
    public final long price;
    public final String groupType;
    public final String creatorNickname;
    public final long updateTime;
    public final long memberCount;
    public final long fileCount;
    public final long noteCount;
    public final long leftDay;
    public final String warningMessage;
    public final String helpLink;

    /**
     * The alias fields hold nothing new: each repeats one primary field, so comparing an alias
     * with its source is always equal.
     */
    public final String type;
    /**
     * Same value as type, since both come from status.
     */
    public final String joinStatus;
    public final String id;
    /**
     * id and gid both hold groupId.
     */
    public final String gid;
    public final String groupName;
    /**
     * Holds modifyTime, not a separate share time.
     */
    public final long shareTime;
    public final String planType;
    public final String creatorName;
    public final String ownerName;
    /**
     * Holds noteCount, not fileCount.
     */
    public final long docCount;

    public GroupInfo(String status, String groupId, String name, String creator, long createTime, long modifyTime,
                     long price, String groupType, String creatorNickname, long updateTime, long memberCount,
                     long fileCount, long noteCount, long leftDay, String warningMessage, String helpLink) {
        this.status = status;
        this.groupId = groupId;
        this.name = name;
        this.creator = creator;
        this.createTime = createTime;
        this.modifyTime = modifyTime;
        this.price = price;
        this.groupType = groupType;
        this.creatorNickname = creatorNickname;
        this.updateTime = updateTime;
        this.memberCount = memberCount;
        this.fileCount = fileCount;
        this.noteCount = noteCount;
        this.leftDay = leftDay;
        this.warningMessage = warningMessage;
        this.helpLink = helpLink;

        // Aliases are set from the parameters, not the fields, so their order here does not
        // matter; because every field is final, a new alias must be assigned in this constructor.
        this.type = status;
        this.joinStatus = status;
        this.id = groupId;
        this.gid = groupId;
        this.groupName = name;
        this.shareTime = modifyTime;
        this.planType = groupType;
        this.creatorName = creatorNickname;
        this.ownerName = creatorNickname;
        this.docCount = noteCount;
    }

    /**
     * Keys are the personal_space column names. warning_msg and help_link, the only nullable
     * columns there, default to an empty string; every other key is required.
     */
    public static GroupInfo fromJson(JSONObject json) throws JSONException {
        // Each getString or getLong throws JSONException on a missing key, so no group is built;
        // optString yields an empty string for an absent warning_msg or help_link, never null.
        return new GroupInfo(
                json.getString("status"),
                json.getString("groupid"),
                json.getString("name"),
                json.getString("creator"),
                json.getLong("ctime"),
                json.getLong("mtime"),
                json.getLong("price"),
                json.getString("group_type"),
                json.getString("creator_nickname"),
                json.getLong("utime"),
                json.getLong("member_count"),
                json.getLong("file_count"),
                json.getLong("note_count"),
                json.getLong("leftday"),
                json.optString("warning_msg"),
                json.optString("help_link"));
    }

    /**
     * One malformed element fails the whole array; no partial list is returned.
     */
    public static ArrayList listFromJson(JSONArray json) throws JSONException {
        // Capacity matches the array size; an empty array gives an empty list.
        ArrayList al = new ArrayList(json.length());
        for (int i = 0; i < json.length(); i++) {
            // getJSONObject throws if an element is not an object, for example a bare string.
            al.add(fromJson(json.getJSONObject(i)));
        }
        return al;
    }
}
