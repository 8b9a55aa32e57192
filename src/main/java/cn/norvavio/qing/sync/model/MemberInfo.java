package cn.norvavio.qing.sync.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member of a group. role is "creator", "admin" or "member"; nickname, memberType and userFace
 * are the names other callers read name, role and avatar under.
 */
public class MemberInfo extends BaseEntity {
    public final String userId;
    public final String name;
    public final String role;
    public final String avatar;

    public final String nickname;
    public final String memberType;
    public final String userFace;

    public MemberInfo(String userId, String name, String role, String avatar) {
        this.userId = userId;
        this.name = name;
        this.role = role;
        this.avatar = avatar;

        this.nickname = name;
        this.memberType = role;
        this.userFace = avatar;
    }

    /**
     * Every key is required. nickname and pic are the user keys UserInfo reads too.
     */
    public static MemberInfo fromJson(JSONObject json) throws JSONException {
        return new MemberInfo(
                json.getString("userid"),
                json.getString("nickname"),
                json.getString("role"),
                json.getString("pic"));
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
