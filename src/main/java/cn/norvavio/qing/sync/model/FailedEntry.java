package cn.norvavio.qing.sync.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One file of a batch that failed. errorCode takes the same values as a reply's result, such as
 * "fileNotExists"; msg is the name other callers read message under.
 */
public class FailedEntry extends BaseEntity {
    public final String fileId;
    public final String errorCode;
    public final String message;

    public final String msg;

    public FailedEntry(String fileId, String errorCode, String message) {
        this.fileId = fileId;
        this.errorCode = errorCode;
        this.message = message;

        this.msg = message;
    }

    /**
     * Every key is required. result and msg are named as in the reply envelope.
     */
    public static FailedEntry fromJson(JSONObject json) throws JSONException {
        return new FailedEntry(
                json.getString("fileid"),
                json.getString("result"),
                json.getString("msg"));
    }
}
