/*
 * Splits a batch operation response into a list of failed entries and a list of succeeded file
 * ids, both kept in array order.
 */
package cn.norvavio.qing.sync.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchResult extends BaseEntity{
    public final ArrayList failList;
    public final ArrayList successList;

    public BatchResult(ArrayList failList, ArrayList successList) {
        this.failList = failList;
        this.successList = successList;
    }

    public static BatchResult fromJson(JSONObject json) throws JSONException {
        // The "faillist" array is required, and each element must be an object handed to
        // FailedEntry.fromJson.
        JSONArray failListJson = json.getJSONArray("faillist");
        ArrayList failList = new ArrayList(failListJson.length());
        for (int i = 0; i < failListJson.length(); i++) {
            failList.add(FailedEntry.fromJson(failListJson.getJSONObject(i)));
        }

        // The success list is optional: when it is absent, successList stays null rather than
        // empty, so callers must check for null. Each element is read as a long.
        JSONArray successListJson = json.optJSONArray("successlist");
        ArrayList successList = null;
        if (null != successListJson) {
            successList = new ArrayList(successListJson.length());
            for (int i = 0; i < successListJson.length(); i++) {
                successList.add(new SuccessItem(successListJson.getLong(i)));
            }
        }

        return new BatchResult(failList, successList);
    }
}
