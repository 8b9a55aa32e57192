/*
 * Runs a subclass's refresh when the SDK version differs from the stored one or when the
 * subclass's guide flag is set. It then records the new version and clears that flag.
 */
package cn.norvavio.qing.ui.reusable;

import android.content.Context;

import cn.norvavio.qing.api.SdkVersion;
import cn.norvavio.qing.util.AppPreferences;

public abstract class SyncCheckTask {
    private Context context;

    public SyncCheckTask(Context context) {
        this.context = context;
    }

    public void checkAndRefresh() {
        AppPreferences prefs = new AppPreferences(context);
        String oldVersion = prefs.getAppVersion();
        boolean isGuideShown = prefs.isGuideShown(this.getCacheKey());
        String newVersion = SdkVersion.getVersion();
        // 版本与上次记录的不一致，或者该Key的标记为true
        if (!oldVersion.equals(newVersion) || isGuideShown) {
            onRefresh();

            // The version is stored once for all subclasses, so after an update the first task to
            // refresh records it, and later tasks refresh only on their own flag.
            prefs.setAppVersion(newVersion);
            prefs.setGuideShown(this.getCacheKey(), false);
        }
    }

    /**
     * 引导标记使用的Key
     * @return the key
     */
    protected abstract String getCacheKey();

    protected abstract void onRefresh();
}
