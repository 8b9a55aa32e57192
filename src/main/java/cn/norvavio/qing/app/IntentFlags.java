/*
 * Stores and reads a boolean extra marking an intent as coming from within the app; a null intent
 * or no extra reads false.
 */
package cn.norvavio.qing.app;

import android.content.Intent;

public class IntentFlags {
    private static final String FROM_WITHIN_APP_FLAG = "from_within_app";

    public static void putFromWithinApp(Intent intent, boolean value) {
        intent.putExtra(FROM_WITHIN_APP_FLAG, value);
    }

    public static boolean isFromWithinApp(Intent intent) {
        return intent != null && intent.getBooleanExtra(FROM_WITHIN_APP_FLAG, false);
    }
}
