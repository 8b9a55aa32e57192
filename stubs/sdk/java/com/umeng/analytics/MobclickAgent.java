// Stand-in for the Umeng analytics SDK (com.umeng.analytics); the real SDK is not available here.
package com.umeng.analytics;

import android.content.Context;

/**
 * Page statistics: records nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
