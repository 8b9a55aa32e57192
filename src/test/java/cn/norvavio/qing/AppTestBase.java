package cn.norvavio.qing;

import android.os.Environment;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.StubServer;

/**
 * The app started as on a device (QingApp, storage mounted), pointed through its own server
 * setting at an in-process server stand-in, with a host that runs what the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;
    protected AppHost host;
    protected Session session;

    @Before
    public void startApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = StubServer.start(0);
        QingApp.getInstance().saveLoginName(server.getBaseUrl());
        host = new AppHost();
        host.settle();
    }

    @After
    public void stopServer() {
        // The session is kept in a static field, which outlives this test's application.
        QingApp.setSession(null);
        server.stop();
    }

    /** A new user of the server, stored as the app's session as a login would. */
    protected Session login(String nickname) throws Exception {
        session = Session.fromJson(new JSONObject(server.createUser(nickname)));
        // What LoginActivity.saveUserInfo keeps of the user, then the session.
        AppPreferences preferences = new AppPreferences(QingApp.getInstance());
        preferences.setNickName(session.getUser().nickname);
        preferences.setRegTime(session.getUser().regTime);
        preferences.setUserFace(session.getUser().pic);
        preferences.setUserId(session.getUser().userId);
        QingApp.setSession(session);
        return session;
    }
}
