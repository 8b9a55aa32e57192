// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android); the real SDK is not available here.
package com.weibo.sdk.android;

/**
 * Holds the app key and redirect URL that sign-in is asked for with.
 */
public class Weibo {
    private static Weibo instance;

    public final String appKey;
    public final String redirectUrl;

    private Weibo(String appKey, String redirectUrl) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (instance == null) {
            instance = new Weibo(appKey, redirectUrl);
        }
        return instance;
    }
}
