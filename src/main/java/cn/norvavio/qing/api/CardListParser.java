/*
 * Extracts the activity entries from an ok response by passing its "cards" array to
 * ActivityEntry.fromJsonArray. Any other response yields null.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.ActivityEntry;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.http.request.ResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CardListParser extends ResponseParser {
    @Override
    public Object parseJson(ApiResponse response) throws JSONException {
        return this.parseCards(response);
    }

    public ArrayList<ActivityEntry> parseCards(ApiResponse response) throws JSONException {
        ArrayList entries = null;
        if(response.isOk()) {
            JSONObject jo = (JSONObject)response.data;
            // getJSONArray throws JSONException when "cards" is absent or is not an array, so a
            // malformed ok response fails instead of returning null.
            JSONArray cardArray = jo.getJSONArray("cards");
            entries = ActivityEntry.fromJsonArray(cardArray);
        }

        return entries;
    }
}
