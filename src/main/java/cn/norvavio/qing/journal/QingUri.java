/*
 * Parses "ksoqing" links whose host part carries name=value pairs joined by "&", storing names in
 * lower case and exposing some of them through getters.
 */
package cn.norvavio.qing.journal;

import android.net.Uri;

import java.util.HashMap;
import java.util.Locale;

public class QingUri {
    private HashMap params = new HashMap();
    private QingUri(Uri uri){
        String[] segs = uri.getHost().split("&");
        for(String seg: segs) {
            String[] param = seg.split("=");
            if (param.length > 1) {
                // A segment like "sid=ab=c" keeps only "ab", and a later duplicate name overwrites
                // the earlier value.
                params.put(param[0].toLowerCase(Locale.US), param[1]);
            } else {
                // A segment without "=" maps its name to an empty string.
                params.put(param[0].toLowerCase(Locale.US), "");
            }
        }
    }
    public static QingUri parse(String uriStr) {
        // Plus signs become "%20" before parsing, and any scheme other than ksoqing, compared
        // without case, yields null.
        Uri uri = Uri.parse(encodePlus(uriStr));
        if ("ksoqing".equalsIgnoreCase(uri.getScheme())) {
            return new QingUri(uri);
        }

        return null;
    }

    public String getSid() {
        return (String)params.get("sid");
    }
    public String getType() {
        return (String)params.get("type");
    }
    public String getChkcode() {
        return (String)params.get("chkcode");
    }
    public String getGroupid() { return (String)params.get("groupid"); }
    public boolean isLight() {
        return "light".equalsIgnoreCase(getType());
    }
    public boolean isJoinGroup() {
        return "joingroup".equalsIgnoreCase(getType());
    }
    private static String encodePlus(String input) {
       return input.replaceAll("[+]", "%20");
    }
}
