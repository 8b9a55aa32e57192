/*
 * Sends text to other apps through intents. queryShareTargets lists activities accepting
 * plain-text ACTION_SEND, and findShareTarget picks one of them by package name. shareToMiui and
 * shareToQQ use that lookup to check installation and show a toast when it finds nothing. The
 * other methods start SMS, mail or chooser intents directly.
 */
package cn.norvavio.qing.ui.reusable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {
    /**
     * Returns null only if the PackageManager gives null; otherwise a list, possibly empty, with
     * one AppInfo per resolved activity.
     */
    public static List queryShareTargets(Context context) {
        Intent targetIntent = new Intent(Intent.ACTION_SEND, null);
        targetIntent.addCategory(Intent.CATEGORY_DEFAULT);
        targetIntent.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolves = pm.queryIntentActivities(targetIntent, 0);
        List<AppInfo> appList = null;
        if (resolves != null) {
            appList = new ArrayList<AppInfo>();
            for (ResolveInfo info : resolves) {
                AppInfo appInfo = AppInfo.fromResolveInfo(info, pm);
                if (appInfo != null) {
                    appList.add(appInfo);
                }
            }
        }
        return appList;
    }
    
    /**
     * Returns the last listed target whose package equals packageName, or null. A non-matching
     * entry reassigns info to the current result, leaving result unchanged; for [a, qq, b]
     * searched for qq, the qq entry is returned.
     */
    public static AppInfo findShareTarget(Context context, String packageName) {
        List shareList = queryShareTargets(context);
        AppInfo result = null;
        if (shareList != null) {
            for (AppInfo info : (List<AppInfo>) shareList) {
                if (!packageName.equals(info.packageName)) {
                    info = result;
                }
                result = info;
            }
        }
        return result;
    }
    
    public static void shareToMiui(Context context, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        AppInfo miuiApp = findShareTarget(context, "com.xiaomi.channel");
        if (miuiApp == null) {
            UiHelper.showToast(context.getString(R.string.tips_miui_not_installed));
        } else {
            // The explicit component from the lookup skips any chooser, and NEW_TASK lets a
            // non-activity context start it.
            intent.setClassName(miuiApp.packageName, miuiApp.activityName);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    
    /**
     * Opens the SMS editor with the text as message body.
     */
    public static void sendText(Context context, String text) {
        // The smsto: URI carries no recipient, so the user picks one in the SMS app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        context.startActivity(intent);
    }

    public static void shareText(Context context, String text) {
        shareText(context, null, text);
    }

    /**
     * Lets the user pick any app that accepts plain text; title heads the chooser.
     */
    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Opens a mail editor with the subject and text filled in.
     */
    public static void sendMail(Context context, String subject, String text) {
        // mailto: with no address limits handlers to mail apps and leaves the recipient empty.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(intent);
    }

    public static void shareToQQ(Context context, String picPath, String title, String message, String url) {
        AppInfo qqApp = findShareTarget(context, "com.tencent.mobileqq");
        if (qqApp == null) {
            UiHelper.showToast(context.getString(R.string.tips_qq_not_installed));
        } else {
            // initialize Tencent and show QQ share dialog
            Tencent tencentInst = Tencent.createInstance("YOUR_QQ_APP_ID", context);
            // context must be a BaseActivity for this cast to succeed; picPath is sent as
            // imageUrl, url as targetUrl, and the app name comes from resources.
            BaseActivity activity = (BaseActivity) context;
            Bundle share = new Bundle();

            share.putString("imageUrl", picPath);
            share.putString("title", title);
            share.putString("summary", message);
            share.putString("targetUrl", url);
            share.putString("appName", context.getString(R.string.app_name));

            IUiListener postCallback = new QqShareListener();
            // Results go to QqShareListener, which only reports errors.
            tencentInst.shareToQQ(activity, share, postCallback);   
        }
    }
}
