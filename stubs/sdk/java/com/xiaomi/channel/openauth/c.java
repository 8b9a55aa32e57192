// Stand-in for the Xiaomi OpenAuth SDK (com.xiaomi.channel.openauth); the real SDK is not available here.
// The app's code names this class and its members in their obfuscated form, so the stand-in keeps them.
package com.xiaomi.channel.openauth;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the sign-in: AuthorizeActivity answers the request code b with a token it makes.
 */
public class c {
    /** Request code of the sign-in, returned to the caller's onActivityResult. */
    public static final int b = 0x1a2b;

    /**
     * Starts AuthorizeActivity for result under request code b.
     */
    public static void a(Activity activity, long appId, String redirectUri, String scope, String state) {
        Intent intent = new Intent(activity, AuthorizeActivity.class);
        intent.putExtra("extra_client_id", String.valueOf(appId));
        intent.putExtra("extra_redirect_uri", redirectUri);
        activity.startActivityForResult(intent, b);
    }
}
