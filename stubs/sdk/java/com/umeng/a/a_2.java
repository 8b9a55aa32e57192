// Stand-in for the Umeng analytics SDK; the app's code names its agent by the obfuscated name
// com.umeng.a.a_2 (a = onPause, b = onResume), so the stand-in keeps it and passes on to
// com.umeng.analytics.MobclickAgent, the stand-in that records nothing.
package com.umeng.a;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class a_2 {

    /** onPause */
    public static void a(Context context) {
        MobclickAgent.onPause(context);
    }

    /** onResume */
    public static void b(Context context) {
        MobclickAgent.onResume(context);
    }
}
