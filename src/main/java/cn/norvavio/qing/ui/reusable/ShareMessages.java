/*
 * Builds share texts and links for a shared item and sends them to the clipboard, a toast, a
 * dialog or other apps. buildShareMessage produces the text that is shown or copied, keeping the
 * password as a separate part. The share* methods instead embed the password in the link as a
 * chkcode query parameter through appendChkCode.
 */
package cn.norvavio.qing.ui.reusable;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.wechat.WeChatShare;

/**
 * 该类实现分享操作的处理，生成分享链接，生成分享文本，实现分享，显示分享dialog
 *
 */
public class ShareMessages {
    public static void notifyResult(Context context, String name, String link, String password) {
        // The full share text is copied, then a fixed confirmation toast is shown rather than the
        // text itself.
        UiHelper.copyToClipboard(buildShareMessage(context, name, link, password));
        UiHelper.showToast(R.string.share_link_copied);
    }

    public static void showToast(Context context, String name, String link, String password) {
        UiHelper.showToast(buildShareMessage(context, name, link, password));
    }

    public static void showShareDialog(Context context, String name, String link, String password) {
        // The dialog title is the access hint built from the name.
        UiUtils.showDialog(context, getAccessHint(context, name), buildShareMessage(context, name, link, password));
    }

    /**
     * 通过微信平台分享
     * @param context
     * @param name
     * @param link
     * @param password
     */
    public static void shareViaLink(Context context, String name, String link, String password) {
        Resources resources = context.getResources();
        String title = resources.getString(R.string.share_via_link_format, name);
        String uri = appendChkCode(link, password);

        // The thumbnail is the small type icon for the name, e.g. a ".pdf" name gives the small
        // pdf icon.
        WeChatShare.shareWebpage(MimeIcons.getTypeIconRes(name), name, title, uri);
    }

    public static void shareViaSms(Context context, String name, String link, String password) {
        String url = appendChkCode(link, password);
        ShareHelper.shareToMiui(context, context.getResources().getString(R.string.share_via_link_sms, name, url));
    }

    public static void shareViaIm(Context context, String name, String link, String password) {
        String url = appendChkCode(link, password);
        String message = context.getResources().getString(R.string.share_via_link_im, name);
        // The current session's account picture is passed as the share's image.
        ShareHelper.shareToQQ(context, QingApp.getSession().getUser().pic, name, message, url);
    }

    /**
     * 为分享链接附加密码，采用uri进行构造
     * @param link 分享的链接
     * @param chkCode 密码
     * @return
     */
    public static String appendChkCode(String link, String chkCode) {
        Uri parseUri = Uri.parse(link);

        // A link that already has a non-empty chkcode keeps it, and an empty password leaves the
        // link as is; "s/abc" with "1234" becomes "s/abc?chkcode=1234".
        if (TextUtils.isEmpty(parseUri.getQueryParameter("chkcode")) && !TextUtils.isEmpty(chkCode)) {
            Uri.Builder builder = parseUri.buildUpon();
            builder.appendQueryParameter("chkcode", chkCode);
            link = builder.build().toString();
        }

        return link;
    }

    public static String getAccessHint(Context context, String name) {
        return context.getResources().getString(R.string.share_link_access_hint_format, name);
    }

    /**
     * 按链接和密码生成分享文本
     * @param context
     * @param name 资源名（文件名、文件夹名等）
     * @param link 分享链接
     * @param password 设置的分享密码
     * @return
     */
    public static String buildShareMessage(Context context, String name, String link, String password) {
        String message;
        if (TextUtils.isEmpty(password)) {
            message = context.getResources().getString(R.string.share_link_message_format, name, link);
        }
        else {
            // With a password, the text shows the link cut at its first '?' plus the password on
            // its own, so "s/abc?chkcode=1234" appears as "s/abc" and the code is not repeated.
            int markIndex = link.indexOf("?", 0);

            if (-1 == markIndex) {
                message = context.getResources().getString(R.string.share_link_with_chkcode_message_format, name, link, password);
            }
            else {
                message = context.getResources().getString(R.string.share_link_with_chkcode_message_format, name, link.substring(0, markIndex), password);
            }
        }

        return message;
    }
}
