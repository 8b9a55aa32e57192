/*
 * Tests downloads end to end against the test server. A file is uploaded through CloudFileCache,
 * then downloaded from its versions or details screen into the card's root by confirming the path
 * dialog. The result is checked on disk, in the record tables and in the notification text.
 * Transfers.settle waits for the manager's thread and service before any check. The cases are a
 * large file downloaded twice, an older version, and a file deleted on the server before its
 * download starts.
 */
package cn.norvavio.qing.ui.transmission.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.CloudFileCache;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.db.DownloadHistoryRecordHelper;
import cn.norvavio.qing.db.DownloadRecordHelper;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.ui.history.HistoryActivity;
import cn.norvavio.qing.ui.transmission.Transfers;
import cn.norvavio.qing.ui.transmission.download.cloud.CloudDownloadTask;
import cn.norvavio.qing.ui.upload.UploadDirectoryDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DownloadTaskTest extends AppTestBase {

    private GroupInfo group;
    private File local;
    private File card;
    /**
     * The content of the latest version() call; a test that needs an earlier version's bytes
     * copies this reference before the next call.
     */
    private byte[] bytes;

    @Before
    public void group() throws Exception {
        Transfers.forget();
        login("alice");
        group = (GroupInfo) QingApi.createGroup(session, "team", "normal").data;
        local = new File(host.app().getCacheDir(), "out/report.bin");
        card = Environment.getExternalStorageDirectory();
    }

    /** Puts a version of report.bin into the group through the app's own upload. */
    private FileItem version(int size, long seed) throws Exception {
        // The same local path is rewritten each time, so each call adds a new version of
        // report.bin rather than a new file.
        bytes = Transfers.write(local, size, seed);
        return CloudFileCache.saveCloudFile(session, group.groupId, "0", local, null);
    }

    /** On the file's versions screen, presses a row's download and confirms the card's root. */
    private void download(FileItem file, int row) {
        HistoryActivity versions = host.launch(HistoryActivity.class,
                HistoryActivity.createIntent(host.app(), null, file.fileId, file.name));
        ListView rows = (ListView) versions.findViewById(R.id.history_list);
        // Row 0 is the current version and row 1 the one before, as
        // anOlderVersionDownloadsItsOwnBytes relies on.
        rows.getChildAt(row).findViewById(R.id.history_download).performClick();
        host.settle();
        UploadDirectoryDialog folder = (UploadDirectoryDialog)
                versions.getSupportFragmentManager().findFragmentByTag("downloadPathDialog");
        folder.getDialog().findViewById(R.id.upload_path_confirm_button).performClick();
        Transfers.settle(host);
        versions.finish();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
    }

    /** On the file's details screen, presses Download and confirms the card's root. */
    private void downloadFromDetails(FileItem file) {
        Activity details = host.launch(DetailsActivity.class,
                DetailsActivity.newCardIntent(host.app(), file.fileId, "file", file.name));
        // Waits until the details have loaded far enough for a view labelled Download to exist.
        Transfers.settleUntil(host, () -> labelled(details.getWindow().getDecorView(), "Download") != null);
        labelled(details.getWindow().getDecorView(), "Download").performClick();
        // Waits until the latest dialog is the path dialog, identified by its confirm button.
        Transfers.settleUntil(host, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.upload_path_confirm_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_path_confirm_button).performClick();
        Transfers.settle(host);
        details.finish();
    }

    /** The clickable view that carries this label. */
    private static View labelled(View view, String text) {
        // On a match, climbs to the nearest ancestor with a click listener; if none has one, the
        // climb stops at the root view and returns it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view;
        }
        // Depth-first in child order, so the first match in layout order wins; null when nothing
        // carries the label.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = labelled(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aFileOfSeveralBlocksLandsInTheChosenFolderUnderAFreeName() throws Exception {
        // 4194304 + 307200 = 4501504 bytes of content.
        FileItem file = version(4 * 1024 * 1024 + 300 * 1024, 1);
        downloadFromDetails(file);
        // The second download targets the same folder, where report.bin already exists, so it must
        // take the name "report (1).bin".
        downloadFromDetails(file);

        assertArrayEquals(bytes, Files.readAllBytes(new File(card, "report.bin").toPath()));
        File second = new File(card, "report (1).bin");
        assertArrayEquals(bytes, Files.readAllBytes(second.toPath()));
        // The download record table holds a single entry, the second download, with its full
        // target path in displayName.
        List<?> records = new DownloadRecordHelper(host.app()).queryDownloadItems();
        assertEquals(1, records.size());
        DownloadTask2 record = (DownloadTask2) records.get(0);
        assertTrue(record.checked);
        assertEquals(file.fileId, record.url);
        assertEquals(second.getPath(), record.displayName);
        // The summary counts the one download of the latest run.
        assertEquals(host.app().getString(R.string.notify_download_succeed_format, 1),
                notification(2531).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void anOlderVersionDownloadsItsOwnBytes() throws Exception {
        // The first version is 307200 bytes from seed 2; the second, 204800 bytes from seed 3,
        // becomes current.
        version(300 * 1024, 2);
        byte[] first = bytes;
        FileItem file = version(200 * 1024, 3);
        download(file, 1);

        assertArrayEquals(first, Files.readAllBytes(new File(card, "report.bin").toPath()));
    }

    @Test
    public void aFileGoneFromTheServerFailsWithTheServersMessage() throws Exception {
        FileItem file = version(1000, 4);
        HistoryActivity versions = host.launch(HistoryActivity.class,
                HistoryActivity.createIntent(host.app(), null, file.fileId, file.name));
        // Deleted after the versions screen has listed it, so the row is still there but the
        // download request is refused.
        QingApi.deleteFile(session, file.fileId);
        ListView rows = (ListView) versions.findViewById(R.id.history_list);
        rows.getChildAt(0).findViewById(R.id.history_download).performClick();
        host.settle();
        ((UploadDirectoryDialog) versions.getSupportFragmentManager().findFragmentByTag("downloadPathDialog"))
                .getDialog().findViewById(R.id.upload_path_confirm_button).performClick();
        Transfers.settle(host);

        // A refused download leaves no file behind on the card.
        assertFalse(new File(card, "report.bin").exists());
        CloudDownloadTask record = (CloudDownloadTask)
                new DownloadHistoryRecordHelper(host.app()).queryDownloadItems().get(0);
        assertFalse(record.checked);
        // The failed history record keeps, in serverPath, the same message the server now returns
        // for the file's metadata.
        assertEquals(QingApi.getFileMetadata(session, file.fileId).msg, record.serverPath);
        assertEquals(host.app().getString(R.string.notify_download_failed_format, 1),
                notification(2531).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
