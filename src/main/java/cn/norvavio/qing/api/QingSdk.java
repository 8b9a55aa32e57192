/*
 * Holds static state for the whole process: init stores the application context and a derived
 * string, and getContext throws until init has stored a context.
 */
package cn.norvavio.qing.api;

import android.content.Context;

import cn.norvavio.qing.net.HttpUtils;

/**
 * Sdk Environment
 */
public class QingSdk {
    /**
     * These fields are volatile, so values written by init on one thread are visible to readers on
     * other threads.
     */
    private static volatile Context appContext;
    private static volatile String processName;

    public static void init(Context context) {
        Context applicationContext = context.getApplicationContext();
        appContext = applicationContext;
        // processName takes the result of HttpUtils.getAppVersionName, or an empty string when the
        // application context is null.
        processName = applicationContext == null ? "" : HttpUtils.getAppVersionName(applicationContext);
    }

    public static Context getContext() {
        Context context = appContext;
        if (context == null) {
            throw new RuntimeException("must call QingSdk.init() to initialize sdk environment first");
        }
        return context;
    }

    public static String getProcessName() {
        return processName;
    }

    public static ServerConfig getConfig() {
        return ServerConfig.getInstance();
    }

}
