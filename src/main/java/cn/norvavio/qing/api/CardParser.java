/*
 * Extracts a single activity entry from an ok response by passing its "card" object to
 * ActivityEntry.fromJson. A response that is not ok yields null.
 */
package cn.norvavio.qing.api;

import cn.norvavio.qing.sync.model.ActivityEntry;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.http.request.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

final class CardParser extends ResponseParser {
    @Override
    public Object parseJson(ApiResponse response) throws JSONException {
        return this.parseCard(response);
    }

    public ActivityEntry parseCard(ApiResponse response) throws JSONException {
        ActivityEntry entry = null;
        if(response.isOk()) {
            JSONObject jo = (JSONObject)response.data;
            // Throws JSONException if "card" is missing or is not an object.
            JSONObject card = jo.getJSONObject("card");
            entry = ActivityEntry.fromJson(card);
        }

        return entry;
    }
}
