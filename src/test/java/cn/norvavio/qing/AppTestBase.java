package cn.norvavio.qing;

import android.os.Environment;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.sync.model.UserInfo;
import cn.norvavio.qing.util.AppPreferences;
import cn.norvavio.qing.wechat.WeChatShare;

import java.lang.reflect.Field;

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
        // A new process: nothing cached in the app's statics by an earlier test.
        QingApp.setSession(null);
        QingApp.getInstance().clearAccounts();
        Field weChatApi = WeChatShare.class.getDeclaredField("api"); // made for an earlier test's app
        weChatApi.setAccessible(true);
        weChatApi.set(null, null);
        server = StubServer.start(0);
        QingApp.getInstance().saveLoginName(server.getBaseUrl());
        host = new AppHost();
        host.settle();
    }

    @After
    public void stopServer() {
        host.closeAll();
        server.stop();
    }

    /** A new user of the server, stored as the app's session as a login would. */
    protected Session login(String nickname) throws Exception {
        session = Session.fromJson(new JSONObject(server.createUser(nickname)));
        storeLogin(session);
        return session;
    }

    /** Stores a session and its user as the login screen does (LoginActivity.saveUserInfo). */
    public static void storeLogin(Session session) {
        UserInfo user = session.getUser();
        AppPreferences preferences = new AppPreferences(QingApp.getInstance());
        preferences.setNickName(user.nickname);
        preferences.setRegTime(user.regTime);
        preferences.setUserFace(user.pic);
        preferences.setUserId(user.userId);
        QingApp.setSession(session);
    }
}
