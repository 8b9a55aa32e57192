/*
 * Holds ChunkedUploader's resumable progress, namely byte offset, current chunk upload id and
 * commit metas of finished blocks, and round-trips it through JSON. The mutators are
 * package-private, so only code in this package changes it.
 */
package cn.norvavio.qing.transfer;

import java.util.ArrayList;

import cn.norvavio.qing.log.QingLog;
import cn.norvavio.qing.sync.model.BaseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadState extends BaseEntity
{
    private long offset;
    private String uploadId;
    private ArrayList<String> commitMetas;

    public UploadState()
    {
        offset = 0;
        uploadId = null;
        // commitMetas stays null until the first meta is added; until then getCommitMetas returns
        // null and the count is 0.
        commitMetas = null;
    }

    void setOffset(long offset)
    {
        this.offset = offset;
    }

    void setUploadId(String uploadId)
    {
        this.uploadId = uploadId;
    }

    void addCommitMeta(String meta)
    {
        if (null == commitMetas)
        {
            commitMetas = new ArrayList<String>();
        }
        commitMetas.add(meta);
    }

    public long getOffset()
    {
        return offset;
    }

    public String getUploadId()
    {
        return uploadId;
    }

    public String[] getCommitMetas()
    {
        if (null == commitMetas)
        {
            return null;
        }
        String[] array = new String[commitMetas.size()];
        return commitMetas.toArray(array);
    }

    public int getCommitMetaCount()
    {
        return null != commitMetas ? commitMetas.size() : 0;
    }

    public String toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("offset", offset);
            // A null uploadId is dropped by JSONObject.put, and fromJson reads the missing key
            // back as null.
            json.put("upload_id", uploadId);
            if (null != commitMetas)
            {
                json.put("commit_metas", new JSONArray(commitMetas));
            }
        }
        catch (JSONException e)
        {
            // On failure the partly filled object is still returned as text.
            QingLog.errorWithCause(e, "can not convert to json.");
        }
        return json.toString();
    }

    public static UploadState fromJson(String jsonData) throws JSONException
    {
        UploadState state = new UploadState();
        JSONObject json = new JSONObject(jsonData);
        // offset is required and throws if missing; upload_id and commit_metas are optional, and
        // an empty commit_metas array leaves the list null, still counted as 0.
        state.setOffset(json.getLong("offset"));
        state.setUploadId(json.optString("upload_id", null));

        JSONArray commitMetas = json.optJSONArray("commit_metas");
        if (null != commitMetas)
        {
            for (int i = 0; i < commitMetas.length(); i++)
            {
                state.addCommitMeta(commitMetas.getString(i));
            }
        }
        return state;
    }
}
