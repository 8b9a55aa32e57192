// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi); the real SDK is not available here.
package com.tencent.mm.sdk.openapi;

/**
 * The app-side handle to WeChat.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    int getWXAppSupportAPI();

    boolean sendReq(SendMessageToWX.Req req);
}
