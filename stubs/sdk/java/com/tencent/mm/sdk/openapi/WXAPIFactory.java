// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi); the real SDK is not available here.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Makes a handle that asks the device's package manager for the WeChat app and hands a request's
 * message to it as a send intent.
 */
public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new DeviceApi(context.getApplicationContext());
    }

    private static class DeviceApi implements IWXAPI {
        private final Context context;

        DeviceApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        /**
         * A text message sends its text; a web page sends its title as subject, and its description
         * and url as text. False when no WeChat app takes the intent.
         */
        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            WXMediaMessage message = req.message;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WECHAT_PACKAGE);
            intent.setType("text/plain");
            if (message.mediaObject instanceof WXWebpageObject) {
                intent.putExtra(Intent.EXTRA_SUBJECT, message.title);
                intent.putExtra(Intent.EXTRA_TEXT,
                        message.description + "\n" + ((WXWebpageObject) message.mediaObject).webpageUrl);
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, ((WXTextObject) message.mediaObject).text);
            }
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
    }
}
