/*
 * Drives the main screen's settings section against the test server: clearing the cache, signing
 * out and checking for updates. openSettings logs in alice, opens the user section from the drawer
 * and returns its SettingFragment. confirm taps a row, checks that the confirm dialog in that
 * fragment's child manager shows the expected title, and presses OK. The update test publishes an
 * APK on the server and follows the forced-update screen through its download.
 */
package cn.norvavio.qing.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ProgressBar;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.cache.CacheDirectory;
import cn.norvavio.qing.ui.login.LoginActivity;
import cn.norvavio.qing.ui.main.MainActivity;
import cn.norvavio.qing.ui.main.MainScreen;
import cn.norvavio.qing.ui.main.NavigationMenuAdapter;
import cn.norvavio.qing.ui.reusable.Dialogs;
import cn.norvavio.qing.ui.update.ForceUpdateActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The settings section of the main screen: clear cache, sign out, check for updates. */
public class SettingsTest extends AppTestBase {

    /**
     * Set by openSettings, which each test calls first.
     */
    private MainActivity main;

    private String text(int resId) {
        return host.app().getString(resId);
    }

    private SettingFragment openSettings() throws Exception {
        login("alice");
        main = (MainActivity) MainScreen.launch(host);
        MainScreen.openDrawer(host, main);
        MainScreen.tapSection(host, main, NavigationMenuAdapter.POSITION_USER);
        // The section's tag is "section_" followed by its drawer position.
        return (SettingFragment) main.getSupportFragmentManager()
                .findFragmentByTag("section_" + NavigationMenuAdapter.POSITION_USER);
    }

    /** Taps a settings row and answers its confirm dialog with OK. */
    private void confirm(SettingFragment settings, int rowId, int titleRes) {
        main.findViewById(rowId).performClick();
        host.settle();
        // Both rows use a confirm dialog under the same tag, so the title check below tells them
        // apart.
        Dialog dialog = Dialogs.shown(settings.getChildFragmentManager(), "checkInfoDialog");
        assertTrue(Dialogs.texts(dialog).contains(text(titleRes)));
        Dialogs.press(dialog, text(R.string.ok));
        host.settle();
    }

    @Test
    public void clearCacheEmptiesTheUsersCacheAndSignOutEndsTheSession() throws Exception {
        SettingFragment settings = openSettings();
        // The signed-in user's name shows on the main screen.
        assertTrue(AppHost.visibleTexts(main).contains("alice"));
        File cached = new File(CacheDirectory.getCacheDir(session), "report.doc");
        // A three-byte file in the user's cache directory shows whether clearing ran.
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[] {1, 2, 3});
        out.close();

        confirm(settings, R.id.fr_setting_rl_clear_cache, R.string.qing_dialog_title_clear_cache);
        assertFalse(cached.exists());
        // Clearing the cache does not end the session.
        assertTrue(QingApp.hasSession());

        confirm(settings, R.id.fr_setting_rl_logout, R.string.qing_dialog_title_logout);
        // The current activity is the assertion message, so a failure names the screen that showed
        // instead.
        assertTrue(String.valueOf(host.current()), host.current() instanceof LoginActivity);
        assertFalse(QingApp.hasSession());
        // The server no longer knows the session's key pair.
        assertEquals(401, QingApi.listGroups(session).code);
    }

    @Test
    public void theUpdateCheckAnswersWithTheServersVersion() throws Exception {
        openSettings();
        // The check made at start found nothing and said nothing.
        assertNull(ShadowToast.getLatestToast());

        // With nothing published, a manual check shows update_none as a toast and stays on the
        // main screen.
        main.findViewById(R.id.fr_setting_rl_check_update).performClick();
        host.settle();
        assertEquals(text(R.string.update_none), ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() == main);

        // A temporary file of 100000 zero bytes becomes the update, and deleteOnExit removes it
        // when the JVM ends.
        File apk = File.createTempFile("qing-2.0", ".apk");
        apk.deleteOnExit();
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[100000]);
        out.close();
        // The server now reports this APK as a newer version.
        server.publishUpdate(apk);
        main.findViewById(R.id.fr_setting_rl_check_update).performClick();
        host.settle();

        // A found update replaces the main screen with ForceUpdateActivity.
        ForceUpdateActivity update = (ForceUpdateActivity) host.current();
        assertTrue(AppHost.visibleTexts(update).contains(text(R.string.force_update_message)));
        // The update button starts downloading the APK from the server.
        update.findViewById(R.id.btn_update).performClick();
        host.settle();
        // The APK came down from the server (progress was shown); it is not this app signed as
        // this app, so it is not installed.
        assertTrue(((ProgressBar) update.findViewById(R.id.progress_update)).getProgress() > 0);
        assertEquals(text(R.string.update_apk_failure), ShadowToast.getTextOfLatestToast());
    }
}
