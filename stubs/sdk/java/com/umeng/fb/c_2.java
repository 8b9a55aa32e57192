// Stand-in for the Umeng feedback SDK; the app's code names its agent by the obfuscated name
// com.umeng.fb.c_2 (b = default conversation, f = open the feedback screen), so the stand-in
// keeps it. It sends nothing and opens nothing.
package com.umeng.fb;

import android.content.Context;

public class c_2 {
    private final Conversation conversation = new Conversation();

    public c_2(Context context) {
    }

    /** getDefaultConversation */
    public Conversation b() {
        return conversation;
    }

    /** startFeedbackActivity: opens nothing. */
    public void f() {
    }
}
