/*
 * Reads the "messages" array from an ok response and converts it with Comment.fromJsonArray into a
 * list of Comment. A response that is not ok yields null.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.Comment;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.http.request.ResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MessageListV2Parser extends ResponseParser {
    @Override
    public Object parseJson(ApiResponse response) throws JSONException {
        return this.parseMessages(response);
    }

    public ArrayList<Comment> parseMessages(ApiResponse response) throws JSONException {
        // Remains null for a response that is not ok, so callers can tell it apart from an empty
        // message list.
        ArrayList messages = null;
        if(response.isOk()) {
            JSONObject jo = (JSONObject)response.data;
            // getJSONArray throws JSONException when "messages" is absent.
            JSONArray msgArr = jo.getJSONArray("messages");
            messages = Comment.fromJsonArray(msgArr);
        }

        return messages;
    }
}
