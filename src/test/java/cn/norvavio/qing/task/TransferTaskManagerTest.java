/*
 * Checks that the transfer manager's queue carries downloads and uploads end to end against the
 * test server. Setup has the owner create a group, fetch its join code and upload one file into
 * it, with a throttle that lets every chunk through. Each test logs in a second user, who either
 * joins with that code or not yet, then queues a task. queue() puts the task on the download list
 * and the run queue, settleUntilFinished drives the host until the monitor has run it, and
 * stored() reads its row back from the download records.
 */
package cn.norvavio.qing.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.api.CloudFileCache;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.api.Throttle;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.db.DownloadRecordHelper;
import cn.norvavio.qing.sync.model.CheckedUrl;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.transmission.download.DownloadTask2;
import cn.norvavio.qing.ui.transmission.upload.UploadTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Downloads queued on the transfer manager, run by its monitor and the transfer service. */
public class TransferTaskManagerTest extends AppTestBase {

    /**
     * The content uploaded in setup, compared byte for byte with every downloaded file and checked
     * against the size of the uploaded one.
     */
    private static final byte[] BYTES = "quarterly numbers".getBytes();
    private TransferTaskManager manager;
    private File dir;
    private String fileId;
    private GroupInfo team;
    /**
     * The join code that makes the second user a group member; the retry test joins only after a
     * first, refused run.
     */
    private CheckedUrl invite;

    @Before
    public void uploadAFile() throws Exception {
        manager = TransferTaskManager.getInstance();
        // Downloads land here, and the tests read numbers.txt back from this folder.
        dir = new File(host.app().getCacheDir(), "downloads");
        Session alice = Session.fromJson(new JSONObject(server.createUser("alice")));
        team = (GroupInfo) QingApi.createGroup(alice, "team", "normal").data;
        invite = (CheckedUrl) QingApi.getGroupJoinUrl(alice, team.id).data;
        File local = new File(host.app().getCacheDir(), "numbers.txt");
        Files.write(local.toPath(), BYTES);
        // The throttle answers true for every (bytes, millis) pair, so the setup upload is never
        // held back.
        fileId = CloudFileCache.saveCloudFile(alice, team.id, "0", local, new Throttle() {
            @Override
            public boolean allow(long bytes, long millis) {
                return true;
            }
        }).fileId;
    }

    /** Queues a download as the details screen does. */
    private DownloadTask2 queue() {
        DownloadTask2 task = new DownloadTask2(fileId, "numbers.txt", dir.getPath());
        // The task goes on the download list as well as the run queue; the tests expect it to
        // leave the queue when done but stay on the list.
        manager.getDownloadList().addTask(task);
        manager.enqueue(task);
        return task;
    }

    /** The monitor looks at the queue once a second; settle until it has run the task. */
    private void settleUntilFinished(DownloadTask2 task) {
        // Keeps settling while the task is unfinished or still queued, for at most 10 rounds. A
        // task finished in round 3 but still queued gets a round 4. When the rounds run out it
        // returns quietly and the assertions report the failure.
        for (int i = 0; i < 10 && (task.state != RequestState.RequestState_finish || manager.taskQueue.contains(task)); i++) {
            host.settle();
        }
    }

    private DownloadTask2 stored(DownloadTask2 task) {
        // Scans every download record and matches by taskKey rather than identity, so a freshly
        // loaded row is found; null means no row is stored.
        for (Object row : new DownloadRecordHelper(QingApp.getInstance()).queryDownloadItems()) {
            if (((DownloadTask2) row).taskKey.equals(task.taskKey)) {
                return (DownloadTask2) row;
            }
        }
        return null;
    }

    @Test
    public void aQueuedDownloadRunsOnceAndIsStored() throws Exception {
        login("bob");
        QingApi.joinGroupWithCode(session, team.id, invite.checkCode);
        DownloadTask2 task = queue();
        // A second enqueue of the same task must not add another copy; frequency counts the
        // entries equal to it.
        manager.enqueue(task);
        assertEquals("the same file queued twice", 1, Collections.frequency(manager.taskQueue, task));

        settleUntilFinished(task);
        // serverPath is the failure message, since a refused run leaves the server's text there.
        assertTrue(task.serverPath, task.checked);
        assertFalse(manager.taskQueue.contains(task));
        assertArrayEquals(BYTES, Files.readAllBytes(new File(dir, "numbers.txt").toPath()));
        assertEquals(RequestState.RequestState_finish, stored(task).state);

        // Removing it from the list (the transfer screen's cancel) drops its record too.
        manager.retryDownload(task);
        // One settle lets the removal reach the records before they are queried.
        host.settle();
        assertNull(stored(task));
        assertFalse(manager.getDownloadList().getTasks().contains(task));
    }

    @Test
    public void aFailedDownloadIsRetried() throws Exception {
        login("bob");
        DownloadTask2 task = queue();
        settleUntilFinished(task);
        assertFalse("bob is no member yet", task.checked);
        // Without membership the server refuses, and its message is kept in serverPath while the
        // record stays unchecked.
        assertEquals("you can not read this file", task.serverPath);
        assertFalse(stored(task).checked);

        QingApi.joinGroupWithCode(session, team.id, invite.checkCode);
        // Resuming returns OK and moves the task back to the wait state, where the monitor picks
        // it up on its next round.
        assertEquals(TaskResult.OK, manager.resumeDownload(task));
        assertEquals(RequestState.RequestState_wait, task.state);
        settleUntilFinished(task);
        assertTrue(task.serverPath, task.checked);
        assertTrue(stored(task).checked);
        assertArrayEquals(BYTES, Files.readAllBytes(new File(dir, "numbers.txt").toPath()));
    }

    @Test
    public void aQueuedUploadReachesTheGroup() throws Exception {
        login("bob");
        QingApi.joinGroupWithCode(session, team.id, invite.checkCode);
        File local = new File(host.app().getCacheDir(), "minutes.txt");
        Files.write(local.toPath(), BYTES);
        UploadTask task = new UploadTask(team.id, "0", local.getPath());
        manager.getUploadList().addItem(task);
        manager.enqueue(task);
        // The same bounded wait as settleUntilFinished, written out because that helper takes only
        // a DownloadTask2.
        for (int i = 0; i < 10 && (task.state != RequestState.RequestState_finish || manager.taskQueue.contains(task)); i++) {
            host.settle();
        }
        assertTrue(task.errorMessage, task.checked);
        // The group is listed by name in ascending order, so "minutes.txt" comes before the
        // setup's "numbers.txt" and sits at index 0.
        List<FileItem> files = (List<FileItem>) QingApi.listGroupFiles(session, team.id, "rootall", 0L, 100L, "fname", "asc").data;
        assertEquals("minutes.txt", files.get(0).name);
        assertEquals(BYTES.length, files.get(0).size);
    }
}
