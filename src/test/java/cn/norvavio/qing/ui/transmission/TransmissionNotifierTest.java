/*
 * Checks the notifications posted for uploads and downloads, and where tapping them leads. Each
 * test starts a transfer while holding the TransferTaskManager monitor, so the queued notification
 * can be read before any transfer runs. It then leaves the lock and waits with Transfers.settle
 * for the final notification. A tap opens TransmissionActivity, whose ViewPager page shows which
 * tab was chosen.
 */
package cn.norvavio.qing.ui.transmission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.CloudFileCache;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.ui.history.HistoryActivity;
import cn.norvavio.qing.ui.main.MainActivity;
import cn.norvavio.qing.ui.upload.UploadActivity;
import cn.norvavio.qing.ui.upload.UploadDirectoryDialog;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class TransmissionNotifierTest extends AppTestBase {

    private GroupInfo group;
    private File card;

    @Before
    public void group() throws Exception {
        // Empties the manager and tables so counts in the notifications cover only this test's
        // transfers.
        Transfers.forget();
        login("alice");
        group = (GroupInfo) QingApi.createGroup(session, "team", "normal").data;
        card = Environment.getExternalStorageDirectory();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
    }

    private static String title(Notification n) {
        // EXTRA_TITLE and EXTRA_TEXT are the standard extras for a notification's content title
        // and text; a missing one makes toString throw.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Taps a notification and returns the screen it opens. */
    private Activity tap(int id) throws Exception {
        notification(id).contentIntent.send();
        host.settle();
        return host.current();
    }

    /**
     * The tests expect page 0 for downloads and page 1 for uploads.
     */
    private static int page(Activity transfers) {
        return ((ViewPager) transfers.findViewById(R.id.content_pager)).getCurrentItem();
    }

    @Test
    public void uploadsShowTheirStatusWhileQueuedThenTheSummaryWhichOpensTheUploadsTab() throws Exception {
        // Of different sizes, so that they do not finish at the same moment: the status that the
        // first finished upload posts then comes before the summary that the last one posts.
        Transfers.write(new File(card, "docs/a.txt"), 200 * 1024, 1);
        // 5 bytes against 204800 for a.txt, so the two uploads finish at different moments.
        Transfers.write(new File(card, "docs/b.txt"), 5, 2);
        Bundle args = new Bundle();
        args.putSerializable("GROUPINFO_ARGUMENT", group);
        UploadActivity picker = host.launch(UploadActivity.class,
                UploadActivity.createIntent(host.app(), args, "all_task", false));
        ListView list = (ListView) picker.findViewById(R.id.list);
        // Opens docs so that select_all picks both files.
        for (int i = 0; i < list.getCount(); i++) {
            if (((File) list.getItemAtPosition(i)).getName().equals("docs")) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        host.settle();
        picker.getSupportActionBar().getCustomView().findViewById(R.id.select_all).performClick();
        // While the test holds the manager's lock, its monitor starts no transfer.
        synchronized (TransferTaskManager.getInstance()) {
            // Both uploads are queued but not yet running: the title says uploading and the text
            // counts 2.
            picker.findViewById(R.id.cmd_2).performClick();
            assertEquals(host.app().getString(R.string.notify_status_uploading), title(notification(2532)));
            assertEquals(host.app().getString(R.string.notify_upload_status_format, 2), text(notification(2532)));
        }
        Transfers.settle(host);
        assertEquals(host.app().getString(R.string.notify_upload_complete), title(notification(2532)));
        // After the lock is released and both uploads finish, the same id carries the summary with
        // 2 succeeded.
        assertEquals(host.app().getString(R.string.notify_upload_succeed_format, 2), text(notification(2532)));

        Activity transfers = tap(2532);
        assertEquals(TransmissionActivity.class, transfers.getClass());
        assertEquals(1, page(transfers));
        // Opened from outside the app, up leads to the main screen.
        transfers.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Up finishes the transfer screen, and MainActivity becomes the current screen.
        host.settle();
        assertTrue(transfers.isFinishing());
        assertEquals(MainActivity.class, host.current().getClass());
    }

    @Test
    public void aQueuedDownloadShowsItsNameAndATapShowsItWaitingOnTheDownloadsTab() throws Exception {
        File local = new File(host.app().getCacheDir(), "out/report.bin");
        Transfers.write(local, 2000, 3);
        // Uploaded as alice, who also downloads it, so no membership setup is needed.
        FileItem file = CloudFileCache.saveCloudFile(session, group.groupId, "0", local, null);
        HistoryActivity versions = host.launch(HistoryActivity.class,
                HistoryActivity.createIntent(host.app(), null, file.fileId, file.name));
        ((ListView) versions.findViewById(R.id.history_list)).getChildAt(0)
                .findViewById(R.id.history_download).performClick();
        host.settle();
        UploadDirectoryDialog folder = (UploadDirectoryDialog)
                versions.getSupportFragmentManager().findFragmentByTag("downloadPathDialog");
        Activity transfers;
        // Inside the lock the download is queued but not started, so the notification shows its
        // name and in-progress text, and the opened tab shows the waiting label.
        synchronized (TransferTaskManager.getInstance()) {
            folder.getDialog().findViewById(R.id.upload_path_confirm_button).performClick();
            assertEquals(host.app().getString(R.string.notify_status_downloading), title(notification(2531)));
            // The name and the status are joined by a full-width comma, exactly as the expected
            // string spells it.
            assertEquals("report.bin，" + host.app().getString(R.string.notify_status_in_progress),
                    text(notification(2531)));
            transfers = tap(2531);
            assertEquals(0, page(transfers));
            assertTrue(AppHost.visibleTexts(transfers).contains(host.app().getString(R.string.transfer_waiting)));
        }
        Transfers.settle(host);
        // Once the lock is released and the download finishes, the finished count reads 1 and the
        // notification title switches to complete.
        assertTrue(AppHost.visibleTexts(transfers).contains(
                host.app().getString(R.string.download_status_finished, 1)));
        assertEquals(host.app().getString(R.string.notify_download_complete), title(notification(2531)));
    }
}
