package cn.norvavio.qing.sync.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A light link: a shared link to one file. The boxed fields may be null when only the file name
 * is known (see LightLinkCheckParser). status is "received" for a link shared with the user; the
 * fields after userId are the names other callers read the same values under.
 */
public class LightlinkInfo extends BaseEntity {
    public final String id;
    public final String url;
    public final String creatorId;
    public final String creatorName;
    public final Long createTime;
    public final Long expireTime;
    public final String permission;
    public final String ranges;
    public final Long clicks;
    public final String fileName;
    public final String fileId;
    public final String chkcode;
    public final String groupId;
    public final String status;
    public final Long fileSize;
    public final long fileType;
    public final Long fileVersion;
    public final Long modifyTime;
    public final String userId;

    public final String sid;
    public final String shareId;
    public final String info;
    public final Long time;

    public LightlinkInfo(String id, String url, String creatorId, String creatorName, Long createTime,
                         Long expireTime, String permission, String ranges, Long clicks, String fileName,
                         String fileId, String chkcode, String groupId, String status, Long fileSize, long fileType,
                         Long fileVersion, Long modifyTime, String userId) {
        this.id = id;
        this.url = url;
        this.creatorId = creatorId;
        this.creatorName = creatorName;
        this.createTime = createTime;
        this.expireTime = expireTime;
        this.permission = permission;
        this.ranges = ranges;
        this.clicks = clicks;
        this.fileName = fileName;
        this.fileId = fileId;
        this.chkcode = chkcode;
        this.groupId = groupId;
        this.status = status;
        this.fileSize = fileSize;
        this.fileType = fileType;
        this.fileVersion = fileVersion;
        this.modifyTime = modifyTime;
        this.userId = userId;

        this.sid = id;
        this.shareId = id;
        this.info = creatorName;
        this.time = createTime;
    }

    /**
     * Every key is required. sid is the link id, as in the sid query of getPreview; the file keys
     * are those FileItem reads.
     */
    public static LightlinkInfo fromJson(JSONObject json) throws JSONException {
        return new LightlinkInfo(
                json.getString("sid"),
                json.getString("url"),
                json.getString("creator"),
                json.getString("creator_nickname"),
                json.getLong("ctime"),
                json.getLong("expire_time"),
                json.getString("permission"),
                json.getString("ranges"),
                json.getLong("clicks"),
                json.getString("fname"),
                json.getString("fileid"),
                json.getString("chkcode"),
                json.getString("groupid"),
                json.getString("status"),
                json.getLong("fsize"),
                json.getLong("ftype"),
                json.getLong("fver"),
                json.getLong("mtime"),
                json.getString("userid"));
    }

    /**
     * One malformed element fails the whole array; no partial list is returned.
     */
    public static ArrayList fromJsonArray(JSONArray json) throws JSONException {
        ArrayList al = new ArrayList(json.length());
        for (int i = 0; i < json.length(); i++) {
            al.add(fromJson(json.getJSONObject(i)));
        }
        return al;
    }
}
