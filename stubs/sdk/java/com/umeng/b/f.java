// Stand-in for the Umeng update SDK; f is the obfuscated name of its update response.
package com.umeng.b;

/**
 * A version on offer.
 */
public class f {
    public boolean hasUpdate;
    public String version;
    public String updateLog;
    public String path;
}
