// Stand-in for the Umeng update SDK; the app's code names its types by the obfuscated names
// com.umeng.b.c (the agent), e (the listener) and f (the response), so the stand-in keeps them.
package com.umeng.b;

/**
 * Answer to an update check. Status 0 = update, 1 = no update, 3 = timeout.
 */
public interface e {
    void a(int status, f response);
}
