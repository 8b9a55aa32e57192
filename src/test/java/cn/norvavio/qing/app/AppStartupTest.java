/*
 * Starts the real application object with an earlier run's state already on disk, then checks what
 * startup restores and what logout clears. SavedStateApp.onCreate starts a stub server and stores
 * its URL as the debug server. It saves a session for a user made on that server, inserts two
 * download records and one upload record, and only then runs QingApp's own onCreate. The static
 * server field links that onCreate to the tests and to stopServer. Each test creates an AppHost
 * and calls settle repeatedly until the restored transfers have been reached.
 */
package cn.norvavio.qing.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.api.QingSdk;
import cn.norvavio.qing.app.listener.ConfigListener;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.db.DownloadRecordHelper;
import cn.norvavio.qing.db.UploadRecordHelper;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.ui.transmission.download.DownloadTask2;
import cn.norvavio.qing.ui.transmission.upload.UploadTask;
import cn.norvavio.qing.util.AppPreferences;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.StubServer;

/** The application starting on a device that holds a server setting, a session and saved transfers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartupTest.SavedStateApp.class)
public class AppStartupTest {

    /**
     * Set by SavedStateApp.onCreate and read by the tests and by stopServer, so it holds the
     * server of the application started for the current test.
     */
    static StubServer server;

    /** QingApp, started where an earlier run left its setting, its session and two downloads and an upload. */
    public static class SavedStateApp extends QingApp {
        @Override
        public void onCreate() {
            // Storage is marked mounted before super.onCreate, so the startup code sees mounted
            // external storage.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            if (getInstance() != null) {
                QingApp.setSession(null); // a session an earlier test of this JVM left in QingApp's cache
            }
            try {
                // The server starts first because both the stored debug URL and the saved session
                // come from it.
                server = StubServer.start(0);
                AppPreferences preferences = new AppPreferences(this);
                preferences.setDebugServer(server.getBaseUrl());
                preferences.saveSession(Session.fromJson(new JSONObject(server.createUser("alice"))));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException(e);
            }
            // Every record is written before super.onCreate at the end, so the startup it runs
            // finds them in the database.
            String dir = new File(getCacheDir(), "startup").getPath();
            // Saved as finished and checked, so it should come back exactly as it was.
            DownloadTask2 done = new DownloadTask2("saved-done", "done.txt", dir);
            done.state = RequestState.RequestState_finish;
            done.checked = true;
            new DownloadRecordHelper(this).insertDownloadItem(done);
            // Saved in the constructor's default state, so startup treats it as unfinished and
            // runs it against the stub server.
            new DownloadRecordHelper(this).insertDownloadItem(new DownloadTask2("saved-gone", "gone.txt", dir));
            // The upload's file name comes from the last part of this path, which is what the test
            // later looks for.
            UploadTask sent = new UploadTask("g1", "0", dir + "/sent.doc");
            sent.state = RequestState.RequestState_finish;
            new UploadRecordHelper(this).insertItem(sent);
            super.onCreate();
        }
    }

    @After
    public void stopServer() {
        // Stops the server that onCreate started for this test.
        server.stop();
    }

    /**
     * Finds a restored download by the id it was built with, which is kept in url. It walks an
     * array taken from the task collection, not the collection itself, and returns null if no task
     * matches.
     */
    private static DownloadTask2 restored(String fileId) {
        for (Object task : TransferTaskManager.getInstance().getDownloadList().getTasks().toArray()) {
            if (((DownloadTask2) task).url.equals(fileId)) {
                return (DownloadTask2) task;
            }
        }
        return null;
    }

    @Test
    public void theAppStartsWithItsSettingSessionAndSavedTransfers() {
        AppHost host = new AppHost();
        host.settle();
        assertSame(host.app(), QingApp.getInstance());
        assertEquals(server.getBaseUrl(), QingSdk.getConfig().getServerUrl());
        assertTrue(QingSdk.getConfig().getResultCallback() instanceof ConfigListener);
        // The nickname comes from the session saved in onCreate, so the session survived startup.
        assertEquals("alice", QingApp.getSession().getUser().nickname);

        // The unfinished download goes back on the queue and runs against the server it names.
        for (int i = 0; i < 10 && (restored("saved-gone") == null || restored("saved-gone").state != RequestState.RequestState_finish); i++) {
            // Capped at ten rounds, so a download that never finishes makes the assertions below
            // fail instead of hanging.
            host.settle();
        }
        DownloadTask2 gone = restored("saved-gone");
        // The server has no such file, so the run ends finished but unchecked, and serverPath
        // carries the server's error text.
        assertFalse(gone.checked);
        assertEquals("file saved-gone does not exist", gone.serverPath);
        assertTrue(restored("saved-done").checked);
        boolean uploadRestored = false;
        for (Object item : TransferTaskManager.getInstance().getUploadList().getItems()) {
            uploadRestored |= ((UploadTask) item).fileName.equals("sent.doc");
        }
        assertTrue(uploadRestored);
    }

    @Test
    public void logoutForgetsTheSessionAndTheTransfers() {
        AppHost host = new AppHost();
        host.settle();
        // Logout runs only after the restored downloads have appeared (or ten rounds have passed),
        // so it has restored transfers to clear.
        for (int i = 0; i < 10 && restored("saved-done") == null; i++) {
            host.settle();
        }
        QingApp.getInstance().logout();
        host.settle();
        assertFalse(QingApp.hasSession());
        assertTrue(TransferTaskManager.getInstance().getDownloadList().getTasks().isEmpty());
        assertTrue(TransferTaskManager.getInstance().getUploadList().getItems().isEmpty());
        // Logout clears the saved records in the database as well, not just the in-memory lists.
        assertTrue(new DownloadRecordHelper(host.app()).queryDownloadItems().isEmpty());
    }
}
