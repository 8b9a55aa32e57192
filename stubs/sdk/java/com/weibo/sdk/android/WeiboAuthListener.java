// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android); the real SDK is not available here.
package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * Result of a Weibo sign-in; onComplete gets access_token, expires_in and uid.
 */
public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onCancel();
}
