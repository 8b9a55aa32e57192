/*
 * Represents an upload task in one of two forms: a short form holding only a stoid, or a full form
 * holding file meta, secure key, node URLs and block metas. fromJson picks the form by whether a
 * "stoid" key exists, and toJson writes back the same form. Instances come only from fromJson,
 * because the constructor is private.
 */
package cn.norvavio.qing.sync.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.norvavio.qing.log.QingLog;

public class UploadTask extends BaseEntity {
    /**
     * Non-null only in the short form; its presence decides which form toJson writes.
     */
    public final String stoid;
    public final String fileMeta;
    public final String secureKey;
    public final ArrayList nodeUrls;
    public final ArrayList blockMetas;

    private UploadTask(String stoid, String fileMeta, String secureKey, ArrayList nodeUrls, ArrayList blockMetas) {
        this.stoid = stoid;
        this.fileMeta = fileMeta;
        this.secureKey = secureKey;
        this.nodeUrls = nodeUrls;
        this.blockMetas = blockMetas;
    }

    /**
     * Meant for the full form; in the short form blockMetas is null.
     */
    public int getBlockMetaCount() {
        return blockMetas.size();
    }

    /**
     * Returns null for an index outside 0 to count minus 1.
     */
    public BlockMeta getBlockMeta(int index) {
        return index >= 0 && index <= getBlockMetaCount() - 1 ?
                (BlockMeta) blockMetas.get(index) : null;
    }

    public JSONObject toJson() {
        JSONObject task = null;

        try {
            task = new JSONObject();
            if (null != stoid) {
                task.put("stoid", stoid);
            } else {
                task.put("secure_key", secureKey);
                task.put("file_meta", fileMeta);
                // The JSONArray is built from the node URL list and keeps its order.
                task.put("node_urls", new JSONArray(nodeUrls));

                JSONArray blockArray = new JSONArray();
                for (Object blockMeta : blockMetas) {
                    blockArray.put(((BlockMeta) blockMeta).toJson());
                }
                task.put("block_metas", blockArray);
            }
        } catch (JSONException e) {
            QingLog.errorWithCause(e, "can not convert to json object.");
            task = null;
        }

        return task;
    }

    public static UploadTask fromJson(JSONObject jobj) throws JSONException {
        // The presence of the key, not its value, chooses the short form.
        if (jobj.has("stoid")) {
            return new UploadTask(jobj.getString("stoid"), null, null, null, null);
        } else {
            JSONArray urlArray = jobj.getJSONArray("node_urls");
            ArrayList urls = new ArrayList(urlArray.length());
            for (int i = 0; i < urlArray.length(); i++) {
                urls.add(urlArray.getString(i));
            }
            return new UploadTask(null, jobj.getString("file_meta"), jobj.getString("secure_key"),
                                         urls, BlockMeta.fromJsonArray(jobj.getJSONArray("block_metas")));
        }
    }
}
