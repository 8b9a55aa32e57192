/*
 * Holds the target of a comment card, which may refer to a note, a file or neither, together with
 * its target id, id and ctype.
 */
package cn.norvavio.qing.sync.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FileComment extends BaseEntity {
    public final NoteRef note;
    public final FileInfo file;
    public final String targetId;
    public final String id;
    public final String ctype;

    public FileComment(NoteRef noteRef, FileInfo file, String targetId, String id, String ctype) {
        note = noteRef;
        this.file = file;
        this.targetId = targetId;
        this.id = id;
        this.ctype = ctype;
    }

    /**
     * optJSONObject yields null for a missing key, and NoteRef.fromJson and FileInfo.fromJson turn
     * that null into a null field; the three strings stay required.
     */
    public static FileComment fromJson(JSONObject json) throws JSONException {
        return new FileComment(
                NoteRef.fromJson(json.optJSONObject("note")),
                FileInfo.fromJson(json.optJSONObject("file")),
                json.getString("target_id"),
                json.getString("id"),
                json.getString("ctype"));
    }
}
