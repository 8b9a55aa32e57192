/*
 * Broadcast receiver that, when the app returned by WpsLauncher.findWpsApp reports version 5.6 or
 * later, reads the file path from the OpenFile extra and, if the file lies inside the session's
 * cache directory, starts TransmissionRequestTaskService to begin an edit upload for it.
 */
package cn.norvavio.qing.ui.quan.files;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.cache.CacheDirectory;
import cn.norvavio.qing.task.TransmissionRequestTaskService;
import cn.norvavio.qing.ui.reusable.UiHelper;
import cn.norvavio.qing.ui.reusable.WpsLauncher;

import java.io.File;
import java.io.IOException;

public class WpsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (UiHelper.compareVersion(WpsLauncher.findWpsApp(QingApp.getInstance()).versionName, "5.6") >= 0) {
            Log.d("WpsReceiver", String.format("[BROADCAST]=%s", intent.getAction()));
            String filePath = intent.getStringExtra("OpenFile");
            Log.d("WpsReceiver", String.format("[FILE_PATH]=%s", filePath));
            if (filePath != null && isInCacheDir(filePath)) {
                Intent requestTaskIntent = new Intent(context, TransmissionRequestTaskService.class);
                Bundle requestBundle = new Bundle();
                requestBundle.putString("task_type", "edit_upload_task");
                requestBundle.putString("edit_upload_filepath ", filePath);
                requestBundle.putString("edit_task_type", "edit_task_start");
                requestTaskIntent.putExtras(requestBundle);
                context.startService(requestTaskIntent);
            }
        }
    }

    private static boolean isInCacheDir(String filePath) {
        File cacheDir = CacheDirectory.getCacheDir(QingApp.getSession());
        if (cacheDir == null) {
            return false;
        }
        try {
            // Canonical paths resolve .. segments and symbolic links, so a path such as
            // cache/../other can't pass the prefix test.
            String base = cacheDir.getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // The separator keeps a sibling such as /data/cache2/f from matching base /data/cache,
            // and means the cache directory itself is not accepted, only entries below it.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
