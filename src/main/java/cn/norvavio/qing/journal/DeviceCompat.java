package cn.norvavio.qing.journal;

import android.os.Build;

/**
 * Checks the platform version (Build.VERSION.SDK_INT) before calling APIs that older releases
 * lack.
 */
public class DeviceCompat {

    /** API 8: Context.getExternalCacheDir. */
    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= 8;
    }

    /** API 9: File.getUsableSpace, Environment.isExternalStorageRemovable. */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= 9;
    }

    /** API 11. */
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= 11;
    }

    /** API 16: View.setBackground, ViewTreeObserver.removeOnGlobalLayoutListener. */
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= 16;
    }

    /** API 11: the upload type picker dialog. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 11;
    }

    /** API 9: ThreadPoolExecutor.allowCoreThreadTimeOut. */
    public static boolean supportsCoreTimeout() {
        return Build.VERSION.SDK_INT >= 9;
    }

    /** API 11: Notification.Builder. */
    public static boolean supportsNotificationBuilder() {
        return Build.VERSION.SDK_INT >= 11;
    }

    /** API 14: Notification.Builder.setProgress. */
    public static boolean supportsProgressNotificationBuilder() {
        return Build.VERSION.SDK_INT >= 14;
    }

    /** API 9: the platform's StatusBar.EventContent text styles for custom notification layouts. */
    public static boolean supportsStyledProgressLayout() {
        return Build.VERSION.SDK_INT >= 9;
    }
}
