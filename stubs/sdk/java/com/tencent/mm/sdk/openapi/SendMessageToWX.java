// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi); the real SDK is not available here.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    /**
     * A message to send to a chat (WXSceneSession) or to the timeline (WXSceneTimeline).
     */
    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
