/*
 * Drives the app from a launcher start with no stored session and checks the login side of the
 * app. MainScreen.launch starts from the welcome screen, and host.current() returns whichever
 * screen ends up in front. One test opens the server dialog through the shake listener; Cancel
 * must leave the setting alone, while OK trims the input and writes it to both QingSdk's config
 * and AppPreferences. Another test shows that a failed password login keeps the WPS screen in
 * front. Each click is followed by host.settle(), so that posted work has run before anything is
 * asserted.
 */
package cn.norvavio.qing.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingSdk;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.ui.main.MainScreen;
import cn.norvavio.qing.ui.reusable.Dialogs;
import cn.norvavio.qing.util.AppPreferences;

import java.util.List;

import org.junit.Test;

/** The start without a session: the login screen, its server setting and the password login. */
public class LoginFlowTest extends AppTestBase {

    /**
     * Reads the text through the app, so the assertions compare against the same localized string
     * the screen shows.
     */
    private String text(int resId) {
        return host.app().getString(resId);
    }

    @Test
    public void withoutSessionTheStartShowsTheLoginScreen() {
        Activity shown = MainScreen.launch(host);

        assertTrue(shown instanceof LoginActivity);
        List<String> texts = AppHost.visibleTexts(shown);
        // The whole list of visible texts is the failure message, so a failed check shows what the
        // screen actually contained.
        assertTrue(texts.toString(), texts.contains(text(R.string.login_qq)));
        assertTrue(texts.toString(), texts.contains(text(R.string.login_wps_button)));
    }

    @Test
    public void theServerSettingSavedFromTheShakeDialogIsApplied() {
        LoginActivity login = (LoginActivity) MainScreen.launch(host);

        // What a shake of the login screen runs.
        new ServerSettingShakeListener(login).onShake();
        // Lets the pending work run, so the dialog fragment is attached before it is looked up by
        // its tag.
        host.settle();
        Dialog dialog = Dialogs.shown(login.getSupportFragmentManager(), "set_server");
        EditText edit = (EditText) dialog.findViewById(R.id.edit_server);
        // The field starts filled with the setting in use, which here is the test server's
        // address.
        assertEquals(server.getBaseUrl(), edit.getText().toString());

        // Cancel keeps the setting.
        edit.setText("http://127.0.0.1:1");
        // The field was edited to a different address before Cancel, so the next assertion proves
        // the edit was thrown away.
        Dialogs.press(dialog, text(R.string.cancel));
        host.settle();
        assertNull(Dialogs.shown(login.getSupportFragmentManager(), "set_server"));
        assertEquals(server.getBaseUrl(), QingSdk.getConfig().getServerUrl());

        new ServerSettingShakeListener(login).onShake();
        host.settle();
        dialog = Dialogs.shown(login.getSupportFragmentManager(), "set_server");
        ((EditText) dialog.findViewById(R.id.edit_server)).setText(" http://10.0.2.2:8080 ");
        // The typed address has spaces on both sides, but the values checked below have none, so
        // OK trims the input before storing it.
        Dialogs.press(dialog, text(R.string.ok));
        host.settle();

        assertNull(Dialogs.shown(login.getSupportFragmentManager(), "set_server"));
        assertEquals("http://10.0.2.2:8080", QingSdk.getConfig().getServerUrl());
        // Besides the live SDK config, OK also writes the address to the app's preferences under
        // the debug server entry.
        assertEquals("http://10.0.2.2:8080", new AppPreferences(QingApp.getInstance()).getDebugServer());
    }

    @Test
    public void passwordLoginShowsTheErrorTheHiddenKeyLeadsTo() {
        LoginActivity login = (LoginActivity) MainScreen.launch(host);
        // The WPS button opens a separate screen for the password login; after settling, that
        // screen is host.current().
        login.findViewById(R.id.wps_login_button).performClick();
        host.settle();
        WpsLoginActivity wps = (WpsLoginActivity) host.current();

        wps.usernameField.setText("alice@example.com");
        wps.passwordField.setText("secret");
        wps.loginButton.performClick();
        host.settle();

        // Compares by identity: after the failed login the same WPS screen is still in front, and
        // the app has not navigated away.
        assertTrue(host.current() == wps);
        List<String> texts = AppHost.visibleTexts(wps);
        // The shown error is the text of R.string.NoSuchError.
        assertTrue(texts.toString(), texts.contains(text(R.string.NoSuchError)));
        // After the failure the login button is enabled again, so the user can try once more.
        assertTrue(wps.loginButton.isEnabled());
    }
}
