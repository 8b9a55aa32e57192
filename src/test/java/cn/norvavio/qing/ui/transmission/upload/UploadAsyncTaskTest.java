/*
 * Checks the upload pipeline as it starts from the local file picker. upload() opens
 * UploadActivity for a cloud folder, enters the docs directory, taps each named file and presses
 * the upload button, then settles transfers. held() reads back a folder's server listing as
 * name-to-SHA-1 pairs. The tests compare that listing with the written bytes, with the upload
 * records stored in the database and with the summary notification.
 */
package cn.norvavio.qing.ui.transmission.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;

import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.db.UploadRecordHelper;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.transmission.Transfers;
import cn.norvavio.qing.ui.upload.UploadActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class UploadAsyncTaskTest extends AppTestBase {

    private GroupInfo group;
    private File docs;

    @Before
    public void group() throws Exception {
        Transfers.forget();
        login("alice");
        group = (GroupInfo) QingApi.createGroup(session, "team", "normal").data;
        docs = new File(Environment.getExternalStorageDirectory(), "docs");
        // Tests put their files here before calling upload, which always enters docs from the
        // picker's start folder.
        docs.mkdirs();
    }

    /** Picks the named files of docs in the file picker, opened for a cloud folder, and uploads them. */
    private void upload(String folderId, String... names) {
        Bundle args = new Bundle();
        args.putSerializable("GROUPINFO_ARGUMENT", group);
        args.putString("upload_file_id", folderId);
        UploadActivity picker = host.launch(UploadActivity.class,
                UploadActivity.createIntent(host.app(), args, "all_task", false));
        // Tapping a folder row enters it; tapping a file row afterwards checks that file.
        tap(picker, "docs");
        for (String name : names) {
            tap(picker, name);
        }
        picker.findViewById(R.id.cmd_2).performClick();
        Transfers.settle(host);
    }

    /**
     * Clicks every row whose name matches; an unknown name clicks nothing and raises no error. Row
     * i is paired with child view i, so the row must be among the children laid out from the top.
     */
    private void tap(UploadActivity picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((File) list.getItemAtPosition(i)).getName().equals(name)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        host.settle();
    }

    private Map<String, String> held(String folderId) throws Exception {
        Map<String, String> held = new HashMap<String, String>();
        // The id "0" means the group root, which is listed with listGroupFiles; any other id goes
        // through listFolder. Either way only the first 100 entries, sorted by name, are read, and
        // if two entries share a name the later one wins.
        List<?> files = (List<?>) ("0".equals(folderId)
                ? QingApi.listGroupFiles(session, group.groupId, "all", 0L, 100L, "fname", "asc")
                : QingApi.listFolder(session, folderId, "all", 0L, 100L, "fname", "asc")).data;
        for (Object o : files) {
            held.put(((FileItem) o).name, ((FileItem) o).sha);
        }
        return held;
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
    }

    @Test
    public void emptyAndOver30MbFilesAreRefusedWithTheirMessagesAndRecorded() throws Exception {
        new File(docs, "empty.txt").createNewFile();
        RandomAccessFile huge = new RandomAccessFile(new File(docs, "huge.bin"), "rw");
        // 30 MiB plus one byte, so exactly one byte over the limit named in the test; setLength
        // makes the file that size without writing its contents.
        huge.setLength(30L * 1024 * 1024 + 1);
        huge.close();
        byte[] ok = Transfers.write(new File(docs, "ok.bin"), 70 * 1024, 9);
        upload("0", "empty.txt", "huge.bin", "ok.bin");

        // Of the three picked files, only ok.bin reaches the server.
        assertEquals(1, held("0").size());
        assertEquals(Transfers.sha1(ok), held("0").get("ok.bin"));

        Map<String, UploadTask> recorded = new HashMap<String, UploadTask>();
        for (UploadTask task : new UploadRecordHelper(host.app()).getAllItems()) {
            recorded.put(task.fileName, task);
        }
        // All three tasks are recorded, but only the successful one is checked; each refused one
        // carries its own message.
        assertEquals(3, recorded.size());
        assertTrue(recorded.get("ok.bin").checked);
        assertFalse(recorded.get("empty.txt").checked);
        assertEquals(host.app().getString(R.string.upload_file_is_empty), recorded.get("empty.txt").errorMessage);
        assertFalse(recorded.get("huge.bin").checked);
        assertEquals(host.app().getString(R.string.upload_id_large_file), recorded.get("huge.bin").errorMessage);

        Notification summary = notification(2532);
        // The counts 1 and 2 match one upload and two refusals.
        assertEquals(host.app().getString(R.string.notify_upload_complete_with_error, 2),
                summary.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(host.app().getString(R.string.notify_upload_status_format3, 1, 2),
                summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void contentTheServerHoldsIsCommittedIntoASecondFolder() throws Exception {
        FileItem a = (FileItem) QingApi.createFolder(session, group.groupId, "0", "a").data;
        FileItem b = (FileItem) QingApi.createFolder(session, group.groupId, "0", "b").data;
        byte[] bytes = Transfers.write(new File(docs, "same.bin"), 80 * 1024, 10);
        upload(a.fileId, "same.bin");
        // The same bytes go to two folders in turn, and the second folder must still list the file
        // with the same hash.
        upload(b.fileId, "same.bin");

        assertEquals(Transfers.sha1(bytes), held(a.fileId).get("same.bin"));
        assertEquals(Transfers.sha1(bytes), held(b.fileId).get("same.bin"));
    }
}
