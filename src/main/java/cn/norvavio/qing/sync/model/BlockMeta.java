/*
 * Carries per-block upload metadata: an is_existed flag plus either a commit meta or a block meta
 * string, chosen by that flag.
 */
package cn.norvavio.qing.sync.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.norvavio.qing.log.QingLog;

public class BlockMeta extends BaseEntity {
    public final String      blockMeta;
    public final String      commitMeta;
    /**
     * Raw flag as read from JSON; isExisted() counts any nonzero value as existing.
     */
    public final long        isExisted;

    public BlockMeta(String blockMeta, String commitMeta, long isExisted) {
        this.blockMeta = blockMeta;
        this.commitMeta = commitMeta;
        this.isExisted = isExisted;
    }

    public boolean isExisted() {
        return 0 != isExisted;
    }

    /**
     * Writes exactly one of commit_meta (flag nonzero) or block_meta (flag zero) next to
     * is_existed, and returns null if building the object throws.
     */
    public JSONObject toJson() {
        JSONObject block = null;

        try {
            block = new JSONObject();
            block.put("is_existed", isExisted);

            if (isExisted()) {
                block.put("commit_meta", commitMeta);
            } else {
                block.put("block_meta", blockMeta);
            }
        } catch (JSONException e) {
            QingLog.errorWithCause(e, "can not convert to json object.");
            block = null;
        }
        return block;
    }

    public static BlockMeta fromJson(JSONObject json) throws JSONException {
        // block_meta and commit_meta are optional and become empty strings when missing;
        // is_existed is required.
        return new BlockMeta(json.optString("block_meta"), json.optString("commit_meta"),
                                    json.getLong("is_existed"));
    }

    public static ArrayList fromJsonArray(JSONArray json) throws JSONException {
        ArrayList al = new ArrayList(json.length());
        for (int i = 0; i < json.length(); i++) {
            al.add(fromJson(json.getJSONObject(i)));
        }
        return al;
    }
}
