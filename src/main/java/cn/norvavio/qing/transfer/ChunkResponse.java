/*
 * Parses one JSON reply from the upload_block_chunk endpoint into its status and the fields that
 * status carries; status checks ignore case.
 */
package cn.norvavio.qing.transfer;

import org.json.JSONException;
import org.json.JSONObject;

class ChunkResponse
{
    public String status;
    public String commitMeta;
    public long nextPos;
    public long leftBytes;
    public String uploadId;

    public ChunkResponse(JSONObject jsonResponse) throws JSONException
    {
        status = jsonResponse.getString("stat");
        // commit_meta is read only for a completed block, and next_pos, left_bytes and upload_id
        // only for CONTINUE_UPLOAD. For any other status they keep their defaults, and a missing
        // required key throws JSONException.
        if (isBlockCompleted())
        {
            commitMeta = jsonResponse.getString("commit_meta");
        }
        else if (isContinue())
        {
            nextPos = jsonResponse.getLong("next_pos");
            leftBytes = jsonResponse.getLong("left_bytes");
            uploadId = jsonResponse.getString("upload_id");
        }
    }

    public boolean isContinue()
    {
        return "CONTINUE_UPLOAD".equalsIgnoreCase(status);
    }

    public boolean isBlockCompleted()
    {
        return "BLOCK_COMPLETED".equalsIgnoreCase(status);
    }

    public boolean isRetryable()
    {
        return "ERR_CHUNK_CORRUPTED".equalsIgnoreCase(status)
                || "ERR_STORAGE_REQUEST_ERROR".equalsIgnoreCase(status)
                || "ERR_STORAGE_REQUEST_FAILED".equalsIgnoreCase(status);
    }

    public boolean isSuccessful()
    {
        return isBlockCompleted() || isContinue();
    }
}
