/*
 * Holds a user's account details and converts them to and from JSON, using the same key names in
 * both directions. Most fields are copied as they are; only roamingSwitch is converted between a
 * boolean and the number 1 or 0.
 */
package cn.norvavio.qing.sync.model;

import org.json.JSONException;
import org.json.JSONObject;

import cn.norvavio.qing.log.QingLog;

public class UserInfo extends BaseEntity {
    public final String        thirdId;
    public final long          loginFirst;
    public final String        userType;
    public final long          activity;
    public final String        userId;
    public final long          regTime;
    public final long          lastChargeTime;
    public final String        groupStatus;
    public final String        pic;
    public final String        nickname;
    public final long          lastLoginTime;
    /**
     * Stored as a boolean, but exchanged in JSON as the number 1 for true and 0 for false.
     */
    public final boolean       roamingSwitch;

    public UserInfo(String thirdId, long loginFirst, String userType, long activity, String userid,
                    long regTime, long lastChargeTime, String groupStatus, String pic, String nickname,
                    long lastLoginTime, boolean roamingSwitch) {
        this.thirdId = thirdId;
        this.loginFirst = loginFirst;
        this.userType = userType;
        this.activity = activity;
        this.userId = userid;
        this.regTime = regTime;
        this.lastChargeTime = lastChargeTime;
        this.groupStatus = groupStatus;
        this.pic = pic;
        this.nickname = nickname;
        this.lastLoginTime = lastLoginTime;
        this.roamingSwitch = roamingSwitch;
    }

    /**
     * if failed return null
     */
    public JSONObject toJson() {
        // Writes one key per field, under the same snake-case or lowercase names that fromJson
        // expects.
        JSONObject user = new JSONObject();
        try {
            user.put("thirdid", thirdId);
            user.put("login_first", loginFirst);
            user.put("utype", userType);
            user.put("activity", activity);
            user.put("userid", userId);
            user.put("regtime", regTime);
            user.put("last_charge_time", lastChargeTime);
            user.put("group_status", groupStatus);
            user.put("pic", pic);
            user.put("nickname", nickname);
            user.put("last_login_time", lastLoginTime);
            user.put("roamingswitch", roamingSwitch ? 1 : 0);
        } catch (JSONException e) {
            // Logging the error and dropping the partly built object means callers never receive
            // an incomplete user.
            QingLog.errorWithCause(e, "can not convert to json object.");
            user = null;
        }
        return user;
    }

    /**
     * Every key except roamingswitch is required and throws JSONException when missing or of the
     * wrong type. roamingswitch is optional: an absent value reads as 0 and so gives false, and
     * only exactly 1 gives true, so a value of 2 also gives false.
     */
    public static UserInfo fromJson(JSONObject json) throws JSONException {
        return new UserInfo(
                json.getString("thirdid"),
                json.getLong("login_first"),
                json.getString("utype"),
                json.getLong("activity"),
                json.getString("userid"),
                json.getLong("regtime"),
                json.getLong("last_charge_time"),
                json.getString("group_status"),
                json.getString("pic"),
                json.getString("nickname"),
                json.getLong("last_login_time"),
                json.optLong("roamingswitch") == 1);
    }
}
