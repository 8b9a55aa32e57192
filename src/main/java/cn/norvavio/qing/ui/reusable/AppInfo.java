/*
 * Plain holder for one resolved activity: its package, activity class name, user-visible label and
 * icon, filled by fromResolveInfo.
 */
package cn.norvavio.qing.ui.reusable;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class AppInfo {
    public String packageName = null;
    public String activityName = null;
    public String label = null;
    public Drawable icon = null;
    
    /**
     * Returns null for a null input; otherwise both names come from activityInfo, while label and
     * icon are loaded through the given PackageManager.
     */
    public static AppInfo fromResolveInfo(ResolveInfo info, PackageManager pm) {
        AppInfo appInfo = null;
        if (info != null) {
            appInfo = new AppInfo();
            appInfo.packageName = info.activityInfo.packageName;
            appInfo.activityName = info.activityInfo.name;
            appInfo.label = info.loadLabel(pm).toString();
            appInfo.icon = info.loadIcon(pm);
        }
        return appInfo;
    }
}
