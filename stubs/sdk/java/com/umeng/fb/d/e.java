// Stand-in for the Umeng feedback SDK; e is the obfuscated name of its sync listener.
package com.umeng.fb.d;

import java.util.List;

public interface e {
    /** onReceiveDevReply */
    void a(List replies);

    /** onSendUserReply */
    void b(List replies);
}
