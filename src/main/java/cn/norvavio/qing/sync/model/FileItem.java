package cn.norvavio.qing.sync.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file or folder of a group. The constructor follows the file_info columns; the fields after
 * thumbnail are the names other callers read the same values under.
 */
public class FileItem extends BaseEntity {
    public final String sha;
    public final long createTime;
    public final String parent;
    public final long size;
    public final long version;
    public final String userId;
    public final String type;
    public final String name;
    public final long modifyTime;
    public final String groupId;
    public final String fileId;
    public final String userNickname;
    public final String storId;
    public final long remarkCount;
    public final String thumbnail;

    public final String id;
    public final String fileName;
    public final String serverPath;
    public final String downloadUrl;
    public final long badgeCount;
    public final String detail;
    public final long taskId;
    public final String tag;
    public final String fileKey;
    public final String source;
    public final String scope;

    public FileItem(String fsha, long ctime, String parent, long fsize, long fver, String userid, String ftype, String
            fname, long mtime, String groupid, String fileid, String userNickname, String storid, long remarkcount, String
            thumbnail) {
        this.sha = fsha;
        this.createTime = ctime;
        this.parent = parent;
        this.size = fsize;
        this.version = fver;
        this.userId = userid;
        this.type = ftype;
        this.name = fname;
        this.modifyTime = mtime;
        this.groupId = groupid;
        this.fileId = fileid;
        this.userNickname = userNickname;
        this.storId = storid;
        this.remarkCount = remarkcount;
        this.thumbnail = thumbnail;

        this.id = fileid;
        this.fileName = fname;
        this.serverPath = fname;
        this.downloadUrl = fileid;
        this.badgeCount = remarkcount;
        this.detail = userNickname;
        // The cache keys a downloaded copy by the file version, its sha, storage id and file id,
        // and files it under the group.
        this.taskId = fver;
        this.tag = fsha;
        this.fileKey = storid;
        this.source = fileid;
        this.scope = groupid;
    }

    public boolean isFolder() {
        return "folder".equals(type);
    }

    /**
     * The same keys as FileMeta.fromJson without creator: user_nickname, storid and thumbnail
     * default to an empty string and remarkcount to 0; every other key is required.
     */
    public static FileItem fromJson(JSONObject json) throws JSONException {
        return new FileItem(
                json.getString("fsha"),
                json.getLong("ctime"),
                json.getString("parent"),
                json.getLong("fsize"),
                json.getLong("fver"),
                json.getString("userid"),
                json.getString("ftype"),
                json.getString("fname"),
                json.getLong("mtime"),
                json.getString("groupid"),
                json.getString("fileid"),
                json.optString("user_nickname"),
                json.optString("storid"),
                json.optLong("remarkcount"),
                json.optString("thumbnail"));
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
