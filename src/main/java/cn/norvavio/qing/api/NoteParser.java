/*
 * Builds a Note from the "note" object inside an OK response's data, and returns null for any
 * response that is not OK.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.http.request.ResponseParser;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.sync.model.Note;

import org.json.JSONException;
import org.json.JSONObject;

final class NoteParser extends ResponseParser {
    @Override
    public Note parseJson(ApiResponse response) throws JSONException {
        if (response.isOk()) {
            return Note.fromJson(((JSONObject) response.data).getJSONObject("note"));
        }
        return null;
    }
}
