/*
 * Writes records through each database helper and reads them back, checking field by field.
 * Inserting again with the same key gives one row, not two. FileInfoHelper replaces a folder's
 * listing per tag, and PersonalSpaceHelper keeps one space per user. Every test starts and ends
 * with all tables and folder info reset by the same method.
 */
package cn.norvavio.qing.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import cn.norvavio.qing.sync.model.DownloadTask;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.ui.transmission.download.DownloadTask2;
import cn.norvavio.qing.ui.transmission.download.cloud.CloudDownloadTask;
import cn.norvavio.qing.ui.transmission.editupload.FileTransmissionTask;
import cn.norvavio.qing.ui.transmission.upload.UploadTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The database helpers: what they write comes back as it was, and a write with the same key replaces it.
 * The tables are emptied after each test too, so no record of these is restored by a later app start.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordHelpersTest {

    /**
     * Reassigned by emptyTables before each test, so every helper below uses the current
     * Robolectric application.
     */
    private Context context;

    /**
     * Runs both before and after each test, so one test's rows never reach another test.
     */
    @Before
    @After
    public void emptyTables() {
        context = RuntimeEnvironment.getApplication();
        DataCenterDbHelper.getInstance(context).resetAllTables();
        DataCenterDbHelper.getInstance(context).resetFolderInfo();
    }

    @Test
    public void downloadRecords() {
        DownloadRecordHelper downloads = new DownloadRecordHelper(context);
        // Built from a file id, a name and a folder. On read, the id comes back as both url and
        // serverPath, and the folder as localPath.
        DownloadTask2 item = new DownloadTask2("f1", "a.txt", "/sdcard/Download");
        item.displayName = "a.txt";
        assertTrue(downloads.insertDownloadItem(item));
        item.state = RequestState.RequestState_finish;
        item.downloadedBytes = 12;
        // The same object is inserted again with a new state and byte count. The single row read
        // back holds these later values.
        assertTrue(downloads.insertDownloadItem(item));
        List<DownloadTask2> rows = downloads.queryDownloadItems();
        assertEquals(1, rows.size());
        DownloadTask2 back = rows.get(0);
        assertEquals(item.taskKey, back.taskKey);
        assertEquals("f1", back.url);
        assertEquals("f1", back.serverPath);
        assertEquals("/sdcard/Download", back.localPath);
        assertEquals(12, back.downloadedBytes);
        assertEquals(RequestState.RequestState_finish, back.state);
        assertTrue(downloads.deleteDownloadItem(back));
        assertTrue(downloads.queryDownloadItems().isEmpty());

        DownloadHistoryRecordHelper history = new DownloadHistoryRecordHelper(context);
        // A file version record. Its history id, file id and version are read back through
        // cloudFile once the history row is restored.
        DownloadTask version = new DownloadTask("h1", "f1", "g1", "u1", 12, 100, 1, "s1", "Ann", "p", false, "ab", 2);
        CloudDownloadTask old = new CloudDownloadTask(version, "a.txt", "/sdcard/Download");
        assertTrue(history.insertDownloadItem(old));
        CloudDownloadTask restored = (CloudDownloadTask) history.queryDownloadItems().get(0);
        assertEquals(old.taskKey, restored.taskKey);
        assertEquals("h1", restored.cloudFile.historyId);
        assertEquals("f1", restored.cloudFile.fileId);
        assertEquals(2, restored.cloudFile.version);
        assertTrue(restored.cloudFile.modified);
        // History rows come back as CloudDownloadTask in the wait state.
        assertEquals(RequestState.RequestState_wait, restored.state);
    }

    @Test
    public void uploadRecords() throws Exception {
        // A real three-byte file, because the upload's size and modification time are taken from
        // the file and are compared after the round trip.
        File local = new File(context.getCacheDir(), "b.doc");
        Files.write(local.toPath(), new byte[] {1, 2, 3});
        UploadRecordHelper uploads = new UploadRecordHelper(context);
        UploadTask item = new UploadTask("g1", "0", local.getPath());
        assertTrue(uploads.insertItem(item));
        item.errorMessage = "failed";
        item.retryCount = 2;
        // A second insert with the same taskKey replaces the row, so the error text and retry
        // count are stored and one row remains.
        assertTrue(uploads.insertItem(item));
        List<UploadTask> rows = uploads.getAllItems();
        assertEquals(1, rows.size());
        UploadTask back = rows.get(0);
        assertEquals(item.taskKey, back.taskKey);
        assertEquals("g1", back.remoteName);
        assertEquals("b.doc", back.fileName);
        assertEquals(item.fileSize, back.fileSize);
        assertEquals(item.lastModified, back.lastModified);
        assertEquals("failed", back.errorMessage);
        assertEquals(2, back.retryCount);
        assertTrue(uploads.deleteItem(back));
        assertTrue(uploads.getAllItems().isEmpty());

        UploadEditRecordHelper edits = new UploadEditRecordHelper(context);
        FileTransmissionTask edit = new FileTransmissionTask("f1", "g1", "b.doc", local.getPath());
        edit.parentId = "0";
        edit.lightLink = true;
        assertTrue(edits.insertItem(edit));
        // Looked up by taskKey. The unknown key "other" gives null.
        FileTransmissionTask found = edits.getItemById(edit.taskKey);
        assertEquals("f1", found.remoteDir);
        assertEquals("g1", found.remoteName);
        assertEquals(local.getPath(), found.localPath);
        assertTrue(found.lightLink);
        // Nothing set the state, so it comes back as none.
        assertEquals(RequestState.RequestState_none, found.state);
        assertEquals(1, edits.getAllItems().size());
        assertNull(edits.getItemById("other"));
    }

    /**
     * Builds file rows that differ only in id, name and type, with every other field fixed.
     */
    private static FileItem file(String id, String name, String type) {
        return new FileItem("ab", 1, "0", 12, 1, "u1", type, name, 2, "g1", id, "Ann", "s1", 0, "");
    }

    @Test
    public void fileListsAndPersonalSpace() {
        FileInfoHelper files = new FileInfoHelper(context);
        files.replaceFileInfos("g1", "0", new ArrayList<FileItem>(Arrays.asList(file("1", "a", "file"))), "file_task_tag");
        ArrayList<FileItem> now = new ArrayList<FileItem>(Arrays.asList(file("2", "b", "file"), file("3", "c", "folder")));
        // The second call replaces file "1" with files "2" and "3" under the same group, parent
        // and tag. The returned list is empty, and the list passed in keeps both items.
        assertTrue(files.replaceFileInfos("g1", "0", now, "file_task_tag").isEmpty());
        assertEquals(2, now.size());
        // Queried by parent, group and tag: the two rows left are "b" and "c", and "b" comes
        // first.
        Cursor cursor = files.queryFileInfos("0", "g1", "file_task_tag");
        try {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("b", cursor.getString(cursor.getColumnIndex("fname")));
        } finally {
            cursor.close();
        }
        // A different tag for the same folder keeps its own rows, so this query sees only the one
        // folder.
        files.replaceFileInfos("g1", "0", new ArrayList<FileItem>(Arrays.asList(file("3", "c", "folder"))), "folder_task_tag");
        Cursor folders = files.queryFileInfos("0", "g1", "folder_task_tag");
        assertEquals(1, folders.getCount());
        folders.close();

        PersonalSpaceHelper spaces = new PersonalSpaceHelper(context);
        // The first insert uses nulls for the last two strings and the second uses empty strings.
        // Both succeed for the same group id.
        assertTrue(spaces.insertPersonalSpaceInfo(new GroupInfo("normal", "g9", "Ann", "u1", 1, 2, 0, "private",
                "Ann", 3, 1, 4, 5, 0, null, null), "u1"));
        assertTrue(spaces.insertPersonalSpaceInfo(new GroupInfo("normal", "g9", "Ann's", "u1", 1, 2, 0, "private",
                "Ann", 9, 1, 6, 5, 0, "", ""), "u1"));
        // Reads the second write's name, update time and counts, so the second insert replaced the
        // first. A user with no saved space gives null.
        GroupInfo space = spaces.selectPersonalSpaceInfo("u1");
        assertEquals("g9", space.id);
        assertEquals("Ann's", space.name);
        assertEquals(9, space.updateTime);
        assertEquals(6, space.fileCount);
        assertEquals(5, space.noteCount);
        assertNull(spaces.selectPersonalSpaceInfo("u2"));
    }
}
