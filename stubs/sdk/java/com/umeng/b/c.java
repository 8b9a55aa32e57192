// Stand-in for the Umeng update SDK; c is the obfuscated name of its update agent.
package com.umeng.b;

import android.content.Context;

/**
 * The update check answers "no update" (status 1); the update dialog shows nothing.
 */
public class c {
    private static e listener;

    public static void setUpdateListener(e updateListener) {
        listener = updateListener;
    }

    /**
     * Checks for an update and hands the answer to the listener set above.
     */
    public static void update(Context context) {
        e l = listener;
        if (l != null) {
            l.a(1, null);
        }
    }

    /** showUpdateDialog: shows nothing. */
    public static void a(Context context, f response) {
    }
}
