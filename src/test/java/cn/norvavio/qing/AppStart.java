package cn.norvavio.qing;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.ui.login.WelcomeActivity;
import cn.norvavio.qing.util.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start command (README): starts the app in Robolectric as a device does, the application
 * first, then the manifest's launcher activity, and prints the screen that shows.
 *   mvn -B -q test -Dtest=AppStart -Dserver=http://127.0.0.1:PORT [-Dsession='JSON']
 * server is stored as the app's own server setting before the application starts; session (the
 * JSON that the server stand-in prints for its user) is stored as the app's session, as a login
 * would. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApp.class)
public class AppStart {

    /** QingApp on mounted storage, with the server setting written where the app keeps it before it starts. */
    public static class StartApp extends QingApp {
        @Override
        public void onCreate() {
            // External storage is mounted from the start, as on a device.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            String server = System.getProperty("server");
            if (server != null) {
                new AppPreferences(this).setDebugServer(server);
            }
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.settle();
        String session = System.getProperty("session");
        if (session != null && session.length() > 0) {
            AppTestBase.storeLogin(Session.fromJson(new JSONObject(session)));
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        host.launch(WelcomeActivity.class, launch);
        Activity shown = host.current();
        System.out.println("Showing: " + (shown == null ? "nothing" : shown.getClass().getName()));
        if (shown != null) {
            for (String text : AppHost.visibleTexts(shown)) {
                System.out.println("  " + text);
            }
        }
    }
}
