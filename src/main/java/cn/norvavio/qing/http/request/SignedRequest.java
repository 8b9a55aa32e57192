/*
 * JSON request that signs itself and decodes the server's JSON envelope. applySignature must run
 * after the body and URL are final, because it hashes them. It combines the MD5 of the body (or,
 * with no body, of the encoded path and query) with the secret key, content type and date into a
 * SHA1 hex signature for the Authorization header, and adds device and version headers.
 * handleResponse later reads the entity as text and builds an ApiResponse; a body that is not JSON
 * becomes an HttpStatusException.
 */
package cn.norvavio.qing.http.request;

import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.qing.api.QingSdk;
import cn.norvavio.qing.api.SdkVersion;
import cn.norvavio.qing.auth.AuthKeyPair;
import cn.norvavio.qing.device.DeviceId;
import cn.norvavio.qing.g.exception.HttpStatusException;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.log.QingLog;
import cn.norvavio.qing.net.HttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SignedRequest extends JsonRequest {

    /**
     * Volatile so that the key pair stored by applySignature is visible to other threads that read
     * it through getCredentials.
     */
    private volatile AuthKeyPair credentials;

    @Override
    protected Object handleResponse(ResponseData responseData) {
        return parseResponse(responseData);
    }

    public SignedRequest(int method, String url) {
        super(method, url);
    }

    public void applySignature(AuthKeyPair authKeyPair) {
        this.credentials = authKeyPair;

        String contentType = getBodyContentType();
        String contentMd5 = computeContentMd5();
        String date = HttpUtils.formatHttpDate(new Date());
        // The date string is computed once and used both in the signature and in the Date header,
        // so the two always match.
        String string = computeSignature(authKeyPair.secretKey, contentType, contentMd5, date);
        // After the prefix the value carries the scheme version 2, then the access id and the hex
        // signature, separated by colons.
        String authStr = String.format(Locale.US, "WPS-%d:%s:%s", 2, authKeyPair.accessId, string);
        addHeader("Content-Type", contentType);
        addHeader("Content-MD5", contentMd5);
        addHeader("Date", date);
        addHeader("Authorization", authStr);
        addHeader("X-Sdk-Ver", "Android-" + SdkVersion.getVersion());
        String clientVersion = QingSdk.getConfig().getClientVersion();
        if (!TextUtils.isEmpty(clientVersion)) {
            // This header also carries the process name, and it is omitted entirely when no client
            // version is configured.
            addHeader("X-Client-Ver", "Android-" + clientVersion + "-" + QingSdk.getProcessName());
        }
        addHeader("Device-Id", DeviceId.getDeviceId());
        addHeader("Device-Name", HttpUtils.getDeviceName());
        addHeader("Device-Type", "android");
    }

    public AuthKeyPair getCredentials() {
        return credentials;
    }

    @SneakyThrows
    protected ApiResponse parseResponse(ResponseData responseData) {
        // A missing entity becomes an empty string, which the JSONObject constructor rejects, so
        // an empty reply ends in HttpStatusException with the status code and headers.
        String jsonString = responseData.entity == null ?
                "" : HttpUtils.entityToString(responseData.entity);
        if (QingSdk.getConfig().isDebug()) {
            QingLog.debug("response body: %s", jsonString);
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e1) {
            throw new HttpStatusException(responseData.statusCode, jsonString, responseData.headers);
        }
        ApiResponse response;
        try {
            response = new ApiResponse(this, responseData.statusCode, jsonObject);
            return response;
        } catch (JSONException e) {
            throw new StateException(e);
        }
    }

    private static String computeSignature(String secretKey, String contentType, String md5,
            String date) {
        try {
            // The digest takes the secret key, MD5, content type and date in that order, which
            // differs from the parameter order; changing the order changes the signature.
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(secretKey.getBytes("utf-8"));
            digest.update(md5.getBytes("utf-8"));
            digest.update(contentType.getBytes("utf-8"));
            digest.update(date.getBytes("utf-8"));
            byte[] b = digest.digest();
            return HttpUtils.toHex(b);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("sign error: no such algorithm.");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("sign error: unsupported encoding.");
        }
    }

    private String computeContentMd5() {
        HttpEntity httpEntity = this.getBody();
        String contentMd5;

        if (httpEntity != null) {
            // The entity is read here for the MD5 and read again when sent, so an entity that can
            // be read only once is refused.
            if (!httpEntity.isRepeatable()) {
                throw new RuntimeException("post body must be repeatable.");
            }

            byte[] bytes;
            try {
                bytes = HttpUtils.entityToBytes(httpEntity);
            } catch (IOException e) {
                throw new RuntimeException("can not convert post entity to byte array");
            }
            contentMd5 = HttpUtils.md5Hex(bytes);
        } else {
            // Without a body, the MD5 covers the encoded path plus "?query" when present, for
            // example "/api/files?id=7"; the scheme and host are not included.
            Uri uri = Uri.parse(getUrl());
            String path = uri.getEncodedPath();
            String query = uri.getEncodedQuery();
            if (query != null) {
                path = path + "?" + query;
            }
            try {
                contentMd5 = HttpUtils.md5Hex(path.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("get md5 error: unsupported encoding.");
            }
        }

        return contentMd5;
    }

}
