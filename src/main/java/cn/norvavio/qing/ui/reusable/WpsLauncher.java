/*
 * Finds an installed WPS build and opens local files in it. findWpsApp takes the first installed
 * package under the cn.norvavio.moffice prefix, preferring PreStartActivity2 and falling back to
 * PreStartActivity. openFileInWps sends that component an ACTION_VIEW intent for a file URI with
 * WPS-specific extras. isSupportedFile lazily loads the extension list from
 * wps_supported_extensions and checks a file name against it.
 */
package cn.norvavio.qing.ui.reusable;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.QingApp;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * This helper class is to find WPS installation and launch it.
 */

public class WpsLauncher {
    
    /**
     * Extensions from wps_supported_extensions, loaded on the first isSupportedFile call and read
     * under that method's class lock.
     */
    private static HashSet supportedExtensions;
    
    public static WpsAppInfo findWpsApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 return basic package info, which is enough for packageName and versionName.
        List<PackageInfo> infoList = packageManager
                .getInstalledPackages(0);

        WpsAppInfo appInfo = null;
        for (PackageInfo info : infoList) {
            if (!info.packageName.startsWith("cn.norvavio.moffice")) {
                continue;
            }

            String tail = info.packageName
                    .substring("cn.norvavio.moffice".length());
            // Accepts a package only when the part after "cn.norvavio.moffice" holds no dot: a suffix
            // like "_x" passes, ".x" is skipped.
            if (tail.indexOf('.') != -1) {
                continue;
            }

            try {
                // getActivityInfo throws NameNotFoundException when the component is absent, which
                // moves the check on to the older activity name.
                packageManager
                        .getActivityInfo(
                                new ComponentName(
                                        info.packageName,
                                        "cn.norvavio.moffice.documentmanager.PreStartActivity2"),
                                0);
                appInfo = new WpsAppInfo(
                        info.packageName,
                        "cn.norvavio.moffice.documentmanager.PreStartActivity2",
                        info.versionName);
            } catch (NameNotFoundException e) {
                try {
                    packageManager
                            .getActivityInfo(
                                    new ComponentName(
                                            info.packageName,
                                            "cn.norvavio.moffice.documentmanager.PreStartActivity"),
                                    0);
                    appInfo = new WpsAppInfo(
                            info.packageName,
                            "cn.norvavio.moffice.documentmanager.PreStartActivity",
                            info.versionName);
                } catch (NameNotFoundException e2) {
                    // neither start activity exists: no usable WPS
                }

            }
            // only the first matching WPS package is checked
            break;
        }

        // Null when no package qualifies or the first qualifying one has neither activity.
        return appInfo;
    }
    
    /**
     * Returns false only when no activity answers the intent; the path becomes a file URI without
     * any check that the file exists.
     */
    public static boolean openFileInWps(WpsAppInfo appInfo,
            String localPath) {
        // appInfo should not be null.
        boolean started = false;
        try {
            Intent wpsIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("OpenMode", "Normal"); // magic string wps used.
            bundle.putBoolean("SendSaveBroad", true); // magic string wps used.
            bundle.putString("ThirdPackage", QingApp
                    .getInstance().getPackageName());
            bundle.putBoolean("ClearBuffer", false); // magic string wps
            // used.
            bundle.putBoolean("ClearTrace", true); // magic string wps used.
            // Needed because the intent is started from the application context, not from an
            // activity.
            wpsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            wpsIntent.setAction(Intent.ACTION_VIEW);

            wpsIntent.setClassName(appInfo.packageName, appInfo.activityName);
            wpsIntent.setData(Uri.fromFile(new File(localPath)));
            wpsIntent.putExtras(bundle);
            QingApp.getInstance().startActivity(wpsIntent);
            started = true;
        } catch (ActivityNotFoundException e) {
        }
        
        return started;
    }
    
    /**
     * synchronized so the lazy set is built only once when calls overlap.
     */
    public static synchronized boolean isSupportedFile(String filename) {
        if (supportedExtensions == null) {
            String[] extensionArray = QingApp
                    .getInstance().getResources().getStringArray(R.array.wps_supported_extensions);
            supportedExtensions = new HashSet(
                    extensionArray.length);
            Collections.addAll(supportedExtensions, extensionArray);
        }
        
        int lastDot = filename.lastIndexOf('.');
        // With no dot, lastDot is -1 and the whole name is taken as the extension. Report.DOCX
        // gives docx, which matches only if the array entry is stored in lower case.
        String extension = filename.substring(lastDot + 1);
        
        return supportedExtensions.contains(extension.toLowerCase(Locale.US));
    }
}
