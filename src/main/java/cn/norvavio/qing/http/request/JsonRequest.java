/*
 * Base class for requests whose body is a JSON object built with put and sent as UTF-8 by default.
 * getBody serializes the object through getMethodName. The body stays null until at least one key
 * has been put, since an absent or empty object yields null. The ByteArrayEntity it returns can be
 * read more than once, which SignedRequest needs because it hashes the body before it is sent.
 */
package cn.norvavio.qing.http.request;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequest extends Request {

    private JSONObject jsonBody;

    public JsonRequest(int method, String url) {
        super(method, url);
    }

    @Override
    public boolean isRetryable() {
        return true;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + getCharset();
    }

    @Override
    public HttpEntity getBody() {
        String methodName = getMethodName();
        ByteArrayEntity entity = null;
        if (methodName != null) {
            try {
                byte[] bytes = methodName.getBytes(getCharset());
                entity = new ByteArrayEntity(bytes);
            } catch (UnsupportedEncodingException ex) {
            }
        }
        return entity;
    }

    protected String getMethodName() {
        return jsonBody != null && jsonBody.length() > 0 ? jsonBody.toString() : null;
    }

    public void put(String key, Object value) {
        // The object is created lazily on the first put.
        if (jsonBody == null) {
            jsonBody = new JSONObject();
        }
        try {
            jsonBody.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad param, key=" + key + " value=" + value);
        }
    }

    protected String getCharset() {
        return "utf-8";
    }

    @Override
    public String describe() {
        return super.describe() + String.format(Locale.US, "Body: %s\n", getMethodName());
    }

}
