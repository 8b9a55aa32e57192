// Stand-in for the Umeng feedback SDK: the feedback conversation. It syncs nothing.
package com.umeng.fb;

import java.util.ArrayList;

public class Conversation {

    /** sync: no replies come, none are sent. */
    public void a(com.umeng.fb.d.e listener) {
        if (listener != null) {
            listener.a(new ArrayList());
            listener.b(new ArrayList());
        }
    }
}
