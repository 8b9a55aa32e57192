// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi); the real SDK is not available here.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
