package cn.norvavio.qing.sync.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The creator of a comment or remark: display name and avatar URL.
 */
public class Author extends BaseEntity {
    public final String name;
    public final String avatar;

    public Author(String name, String avatar) {
        this.name = name;
        this.avatar = avatar;
    }

    /**
     * Both keys are required; they are the nickname and pic keys UserInfo reads.
     */
    public static Author fromJson(JSONObject json) throws JSONException {
        return new Author(json.getString("nickname"), json.getString("pic"));
    }
}
