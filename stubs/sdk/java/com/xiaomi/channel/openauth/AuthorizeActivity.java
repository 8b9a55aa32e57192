// Stand-in for the Xiaomi OpenAuth SDK (com.xiaomi.channel.openauth); the real SDK is not available here.
// The app's code names the result codes in their obfuscated form (a, b), so the stand-in keeps them.
package com.xiaomi.channel.openauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Completes the sign-in at once: returns result a with access_token and mac_key made here.
 */
public class AuthorizeActivity extends Activity {
    /** Result code of a completed sign-in. */
    public static final int a = Activity.RESULT_OK;
    /** Result code of a failed sign-in, with error_description. */
    public static final int b = Activity.RESULT_FIRST_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long now = System.currentTimeMillis();
        Intent data = new Intent();
        data.putExtra("access_token", "xiaomi-token-" + Long.toHexString(now));
        data.putExtra("mac_key", "xiaomi-" + Long.toHexString(now));
        data.putExtra("expires_in", "7776000");
        setResult(a, data);
        finish();
    }
}
