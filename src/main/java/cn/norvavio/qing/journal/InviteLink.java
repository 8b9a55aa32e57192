/*
 * Parses a URL string into an InviteLink only when it uses http or https, has the links.example
 * host, and has a path starting with /l/ or /join/; in every other case parse returns null. The
 * matched prefix fixes the LinkType that isLightLink and isJoinGroup test. The getters read the
 * chkcode query value and the second path segment from the stored Uri.
 */
package cn.norvavio.qing.journal;

import android.net.Uri;

import java.util.List;

/**
 * A类型：路径以/l/开头
 * B类型：路径以/join/开头
 */
public class InviteLink {
    private LinkType linkType;
    private Uri uri;
    private InviteLink(Uri uri, LinkType linkType) {
        this.uri = uri;
        this.linkType = linkType;
    }
    
    private static boolean isHttpScheme(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
    
    private static boolean isQingHost(String host) {
        return "links.example".equalsIgnoreCase(host);
    }
    
    /**
     * The prefix check is case-sensitive, so /L/abc matches neither prefix and parse returns null.
     */
    private static LinkType resolveLinkType(String path) {
        LinkType type = null;
        if (path != null) {
            if (path.startsWith("/l/")) {
                type = LinkType.LIGHTLINK;
            } else if (path.startsWith("/join/")) {
                type = LinkType.JOINGROUP;
            }
        }
        return type;
    }
    
    public static InviteLink parse(String url) {
        // Each '+' becomes %20 first, so a plus reads as an encoded space in every part of the
        // URI, the path included; url must be non-null because replaceAll is called on it.
        Uri uri = Uri.parse(replacePlus(url));
        InviteLink link = null;
        if (isHttpScheme(uri.getScheme()) && isQingHost(uri.getHost())) {
            LinkType type = resolveLinkType(uri.getPath());
            if (type != null) {
                link = new InviteLink(uri, type);
            }
        }
        return link;
    }
    
    /**
     * 查询参数chkcode的值，没有则返回null
     */
    public String getChkcode() {
        return uri.getQueryParameter("chkcode");
    }
    
    /**
     * 路径的第二段，不足两段返回null
     */
    public String getLinkId() {
        List<String> segments = uri.getPathSegments();
        if (segments != null && segments.size() >= 2) {
            return segments.get(1);
        }
        return null;
    }
    
    /**
     * 路径的第二段，不足两段返回null
     */
    public String getJoinId() {
        // Reads the same segment as getLinkId; for /join/g42 this returns g42.
        List<String> segments = uri.getPathSegments();
        if (segments != null && segments.size() >= 2) {
            return segments.get(1);
        }
        return null;
    }
    
    public boolean isLightLink() {
        return LinkType.LIGHTLINK == linkType;
    }
    
    public boolean isJoinGroup() {
        return LinkType.JOINGROUP == linkType;
    }
    
    private static String replacePlus(String source) {
        return source.replaceAll("[+]", "%20");
    }
}
