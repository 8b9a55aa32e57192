package cn.norvavio.qing.ui.reusable;

/**
 * An installed WPS package, the start activity to launch in it and its version name.
 */
public class WpsAppInfo {
    public final String packageName;
    public final String activityName;
    public final String versionName;

    public WpsAppInfo(String packageName, String activityName, String versionName) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.versionName = versionName;
    }
}
