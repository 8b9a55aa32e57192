/*
 * Extends FileItem with the creator's user info, building the inherited fields from the same JSON
 * object in one constructor call.
 */
package cn.norvavio.qing.sync.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMeta extends FileItem {

    /**
     * 创建者
     */
    public UserInfo creator;

    /**
     * Parameters are passed on to FileItem in the same order, except creator, which this class
     * keeps itself.
     */
    public FileMeta(String fsha, long ctime, String parent, long fsize, long fver, String userid, String ftype, String
            fname, long mtime, String groupid, String fileid, String userNickname, String storid, long remarkcount, String
            thumbnail, UserInfo creator) {
        super(fsha, ctime, parent, fsize, fver, userid, ftype, fname, mtime, groupid, fileid, userNickname, storid, remarkcount,
                thumbnail);
        this.creator = creator;
    }

    /**
     * Most keys are required and throw JSONException when absent. user_nickname, storid and
     * thumbnail default to empty strings and remarkcount defaults to 0. creator must be an object
     * parsed by UserInfo.fromJson.
     */
    public static FileMeta fromJson(JSONObject json) throws JSONException {
        return new FileMeta(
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
                json.optString("thumbnail"),
                UserInfo.fromJson(json.getJSONObject("creator")));
    }

}
