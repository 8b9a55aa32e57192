package cn.norvavio.qing.sync.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One version of a cloud file, as listed in its history. The constructor follows the
 * download_history_record columns; the fields after version are the names other callers read the
 * same values under. A historyId of "0" stands for the current version.
 */
public class DownloadTask extends BaseEntity {
    public final String id;
    public final String fileId;
    public final String groupId;
    public final String userId;
    public final long size;
    public final long modifyTime;
    public final long reason;
    public final String storId;
    public final String userNickname;
    public final String userPic;
    public final boolean isFirst;
    public final String sha;
    public final long version;

    public final String historyId;
    public final long time;
    public final boolean modified;
    public final String detail;
    public final long taskId;
    public final String fileKey;
    public final String source;
    public final String scope;
    /**
     * Not stored in download_history_record, so it is null for a version restored from there.
     */
    public String fileName;

    public DownloadTask(String id, String fileId, String groupId, String userId, long size, long modifyTime,
                        long reason, String storId, String userNickname, String userPic, boolean isFirst, String sha,
                        long version) {
        this.id = id;
        this.fileId = fileId;
        this.groupId = groupId;
        this.userId = userId;
        this.size = size;
        this.modifyTime = modifyTime;
        this.reason = reason;
        this.storId = storId;
        this.userNickname = userNickname;
        this.userPic = userPic;
        this.isFirst = isFirst;
        this.sha = sha;
        this.version = version;

        this.historyId = id;
        this.time = modifyTime;
        // Every version but the first one is a modification.
        this.modified = !isFirst;
        this.detail = userNickname;
        // The cache keys a downloaded copy as FileItem does.
        this.taskId = version;
        this.fileKey = storId;
        this.source = fileId;
        this.scope = groupId;
    }

    /**
     * Keys are the download_history_record column names; isfirst is the number 1 for the first
     * version. Every key is required except fname, which defaults to an empty string.
     */
    public static DownloadTask fromJson(JSONObject json) throws JSONException {
        DownloadTask task = new DownloadTask(
                json.getString("id"),
                json.getString("fileid"),
                json.getString("groupid"),
                json.getString("userid"),
                json.getLong("fsize"),
                json.getLong("mtime"),
                json.getLong("reason"),
                json.getString("storid"),
                json.getString("user_nickname"),
                json.getString("user_pic"),
                json.getLong("isfirst") == 1,
                json.getString("fsha"),
                json.getLong("fver"));
        task.fileName = json.optString("fname");
        return task;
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
