/*
 * Shares text or web pages to WeChat through its SDK, using one lazily created API object. getApi
 * creates and registers that object on first use under a lock. Each share method builds a
 * WXMediaMessage, wraps it in a SendMessageToWX request with a time-based transaction id and a
 * scene, and returns whether sendReq accepted it. Only the web page path checks first that WeChat
 * is installed.
 */
package cn.norvavio.qing.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.ui.reusable.UiHelper;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WeChatShare {

    /** 微信分享的Appid. */
    public static String APP_ID = "YOUR_WECHAT_APP_ID";

    private static IWXAPI api;

    /**
     * 获取用来分享的API对象.
     */
    public static IWXAPI getApi() {
        // Holding the lock means concurrent first calls create and register just one API object.
        synchronized (WeChatShare.lock) {
            if (null == api) {
                api = WXAPIFactory.createWXAPI(QingApp.getInstance(), WeChatShare.APP_ID, false);
                api.registerApp(WeChatShare.APP_ID);
            }
            return api;
        }
    }

    private static final Object lock = new Object();

    /**
     * 判断微信是否安装并支持分享API.
     */
    public static boolean isWeChatInstalled() {
        final IWXAPI api = getApi();
        // Both checks must pass: the app is installed and it supports the API.
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    /**
     * 判断分享到朋友圈的功能是否可用.
     */
    public static boolean isTimelineSupported() {
        return getApi().getWXAppSupportAPI() >= 0x21020001;
    }

    public static boolean shareText(String text) {
        // The session scene sends to a chat, while shareTextToTimeline uses the timeline scene.
        return sendText(text, SendMessageToWX.Req.WXSceneSession);
    }

    public static boolean shareTextToTimeline(String text) {
        return sendText(text, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * Sends without an install check. The title and description are both the app name, and the
     * thumbnail is the launcher icon.
     */
    public static boolean sendText(String text, int scene) {
        final Context context = QingApp.getInstance();

        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.title = context.getString(R.string.app_name);
        msg.description = context.getString(R.string.app_name);
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_launcher);
        msg.setThumbImage(thumb);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is the transaction id, so two requests built in the
        // same millisecond share one id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        return getApi().sendReq(req);

    }
    /**
     * 使用微信分享一个URL。
     */
    public static boolean shareWebpage(int thumbResourceId, String title, String description, String url) {
        return sendWebpage(thumbResourceId, title, description, url, SendMessageToWX.Req.WXSceneSession);
    }

    public static boolean sendWebpage(int thumbResourceId, String title, String description, String url, int scene) {
        // When WeChat is missing, a toast is shown and nothing is sent.
        if (false == isWeChatInstalled()) {
            UiHelper.showToast("还没有安装微信.");
            return false;
        }
        Context context = QingApp.getInstance();
        WXWebpageObject pageObject = new WXWebpageObject();
        pageObject.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(pageObject);
        msg.title = title;
        msg.description = description;

        Bitmap emptyImage = BitmapFactory.decodeResource(context.getResources(), thumbResourceId);
        // The thumbnail is the given drawable resource, passed as PNG bytes produced by UiHelper.
        msg.thumbData = UiHelper.bitmapToPngBytes(emptyImage, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        return getApi().sendReq(req);
    }

}
