// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth); the real SDK is not available here.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in completes at once with an open id and access token made here; a share goes to the QQ app.
 */
public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Reports a completed sign-in: a JSON object with openid, access_token and expires_in.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject response = new JSONObject();
        try {
            long now = System.currentTimeMillis();
            response.put("ret", 0);
            response.put("openid", "qq-" + Long.toHexString(now));
            response.put("access_token", "qq-token-" + Long.toHexString(now));
            response.put("expires_in", 7776000);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return -1;
        }
        listener.onComplete(response);
        return 0;
    }

    /**
     * Hands the share (title as subject; summary and target url as text; image url as an extra) to
     * the QQ app as a send intent and reports completion; without QQ it reports an error.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.tencent.mobileqq");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
        intent.putExtra(Intent.EXTRA_TEXT, params.getString("summary") + "\n" + params.getString("targetUrl"));
        intent.putExtra("imageUrl", params.getString("imageUrl"));
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
            return;
        }
        activity.startActivity(intent);
        listener.onComplete(new JSONObject());
    }
}
