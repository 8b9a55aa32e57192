// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android); the real SDK is not available here.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

/**
 * Sign-in completes at once with a uid and access token made here.
 */
public class SsoHandler {
    private final Activity activity;
    private final Weibo weibo;

    public SsoHandler(Activity activity, Weibo weibo) {
        this.activity = activity;
        this.weibo = weibo;
    }

    public void authorize(WeiboAuthListener listener) {
        long now = System.currentTimeMillis();
        Bundle values = new Bundle();
        values.putString("uid", "weibo-" + Long.toHexString(now));
        values.putString("access_token", "weibo-token-" + Long.toHexString(now));
        values.putString("expires_in", "7776000");
        listener.onComplete(values);
    }

    /**
     * Nothing is started for a result, so there is nothing to take back here.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
