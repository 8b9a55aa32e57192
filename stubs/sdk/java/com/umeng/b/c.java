// Stand-in for the Umeng update SDK; c is the obfuscated name of its update agent.
package com.umeng.b;

import android.content.Context;
import android.text.TextUtils;

import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.DefaultTaskCallback;
import cn.norvavio.qing.task.InteractTaskService;
import cn.norvavio.qing.ui.update.ForceUpdateActivity;

/**
 * There is no outside update service here, so the check is handed on to the app's own server
 * check (GET <server>/update?type=android, ForceUpdateActivity.fetchDownloadUrl), run as an app
 * background task. Its answer goes to the listener on the main thread: status 0 with the offered
 * APK's URL as the response's path when the server offers one, 1 ("no update") when it offers
 * none, 3 when the check fails. The update dialog shows nothing.
 */
public class c {
    private static e listener;

    public static void setUpdateListener(e updateListener) {
        listener = updateListener;
    }

    /**
     * Checks for an update and hands the answer to the listener set above.
     */
    public static void update(Context context) {
        final e l = listener;
        BackgroundTask check = new BackgroundTask() {
            @Override
            protected Object doInBackground(Object... args) {
                return ForceUpdateActivity.fetchDownloadUrl();
            }
        };
        check.setListener(new DefaultTaskCallback() {
            @Override
            public void onFinish(Object url, Throwable error) {
                if (l == null) {
                    return;
                }
                if (error != null) {
                    l.a(3, null);
                } else if (TextUtils.isEmpty((String) url)) {
                    l.a(1, null);
                } else {
                    f response = new f();
                    response.hasUpdate = true;
                    response.path = (String) url;
                    l.a(0, response);
                }
            }
        });
        InteractTaskService.startTask(context, "umeng_update_check", check);
    }

    /** showUpdateDialog: shows nothing. */
    public static void a(Context context, f response) {
    }
}
