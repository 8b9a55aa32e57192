/*
 * Turns an ApiResponse into a typed payload. Subclasses implement parseJson, and parse rewraps any
 * JSONException as StateException, so ApiResponse.handle only has to declare that one exception.
 */
package cn.norvavio.qing.http.request;

import cn.norvavio.qing.g.exception.StateException;

import org.json.JSONException;

public abstract class ResponseParser {

    public Object parse(ApiResponse response)
            throws StateException {
        Object result;
        try {
            result = parseJson(response);
        } catch (JSONException e) {
            throw new StateException(e);
        }
        return result;
    }

    public abstract Object parseJson(ApiResponse response)
            throws JSONException;

}
