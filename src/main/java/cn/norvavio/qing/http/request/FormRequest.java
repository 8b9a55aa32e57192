/*
 * Base class for requests whose body is URL-encoded form data, in UTF-8 by default. getBody
 * encodes the params map through getMethodName into bytes of the same charset. With no params the
 * body is null, so SignedRequest falls back to hashing the URL path. Overriding getCharset changes
 * both the encoding and the Content-Type header.
 */
package cn.norvavio.qing.http.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public abstract class FormRequest extends Request {

    private Map params;

    public FormRequest(int method, String url) {
        super(method, url);
    }

    @Override
    public boolean isRetryable() {
        return true;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getCharset();
    }

    @Override
    public HttpEntity getBody() {
        String methodName = getMethodName();
        ByteArrayEntity entity = null;
        if (methodName != null) {
            try {
                // An unsupported charset is swallowed here and leaves the body null rather than
                // failing the request.
                byte[] bytes = methodName.getBytes(getCharset());
                entity = new ByteArrayEntity(bytes);
            } catch (UnsupportedEncodingException ex) {
            }
        }
        return entity;
    }

    protected String getMethodName() {
        // Returns null for a null or empty map, and both getBody and describe rely on that.
        return params != null && params.size() > 0 ? encodeParams(params, getCharset()) : null;
    }

    protected String getCharset() {
        return "utf-8";
    }

    /**
     * Keys and values are encoded with URLEncoder, so spaces become '+', and every pair ends with
     * '&': {a: "1 2"} gives "a=1+2&". A null value makes URLEncoder throw.
     */
    private String encodeParams(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    @Override
    public String describe() {
        return super.describe() + String.format(Locale.US, "Body: %s\n", getMethodName());
    }
}
