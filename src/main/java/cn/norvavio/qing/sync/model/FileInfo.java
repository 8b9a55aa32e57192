/*
 * Holds a file name; fromJson maps a null object to null and a missing "fname" to an empty string.
 */
package cn.norvavio.qing.sync.model;

import org.json.JSONObject;

public class FileInfo extends BaseEntity {
    public final String fileName;

    public FileInfo(String fileName) {
        this.fileName = fileName;
    }

    public static FileInfo fromJson(JSONObject json) {
        return json == null ? null : new FileInfo(json.optString("fname"));
    }
}
