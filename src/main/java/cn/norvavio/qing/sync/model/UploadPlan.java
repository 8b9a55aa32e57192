/*
 * Describes how a file is to be uploaded: a secure key, an optional whole-file SHA-1 and an
 * ordered list of BlockInfo blocks, with helpers that treat a null block list as empty.
 */
package cn.norvavio.qing.sync.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPlan extends BaseEntity {
    public final String secureKey;
    public final String sha1;
    public final ArrayList blocks;

    public UploadPlan(String secureKey, String sha1, ArrayList blocks) {
        this.secureKey = secureKey;
        this.sha1 = sha1;
        this.blocks = blocks;
    }

    /**
     * Sums the sizes of all blocks, returning 0 when the list is null or empty.
     */
    public long getTotalSize() {
        long total = 0;
        if (null != blocks) {
            for (Object block : blocks) {
                total += ((BlockInfo) block).size;
            }
        }

        return total;
    }

    public int getBlockCount() {
        return null != blocks ? blocks.size() : 0;
    }

    /**
     * Returns null for an index outside 0 to count minus 1; with three blocks, getBlock(3) and
     * getBlock(-1) both return null.
     */
    public BlockInfo getBlock(int index) {
        return index >= 0 && index <= getBlockCount() - 1 && null != blocks ?
                ((BlockInfo) blocks.get(index)) : null;
    }

    public static UploadPlan fromJson(JSONObject json) throws JSONException {
        JSONArray blocksArray = json.getJSONArray("blocks");
        ArrayList blocks = new ArrayList(blocksArray.length());

        for (int i = 0; i < blocksArray.length(); i++) {
            blocks.add(BlockInfo.fromJson(blocksArray.getJSONObject(i)));
        }

        // secure_key is required, while a missing sha1 becomes an empty string.
        return new UploadPlan(json.getString("secure_key"), json.optString("sha1"), blocks);
    }
}
