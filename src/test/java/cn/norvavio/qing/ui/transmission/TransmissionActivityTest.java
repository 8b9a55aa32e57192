package cn.norvavio.qing.ui.transmission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.CheckedUrl;
import cn.norvavio.qing.api.CloudFileCache;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.db.DownloadHistoryRecordHelper;
import cn.norvavio.qing.db.UploadRecordHelper;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.ui.history.HistoryActivity;
import cn.norvavio.qing.ui.main.MainActivity;
import cn.norvavio.qing.ui.upload.UploadActivity;
import cn.norvavio.qing.ui.upload.UploadDirectoryDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class TransmissionActivityTest extends AppTestBase {

    private Session alice;
    private GroupInfo group;
    private File card;

    /** Bob uses the app; alice runs the group he has joined. */
    @Before
    public void bobInAlicesGroup() throws Exception {
        Transfers.forget();
        alice = Session.fromJson(new JSONObject(server.createUser("alice")));
        group = (GroupInfo) QingApi.createGroup(alice, "team", "normal").data;
        login("bob");
        join();
        card = Environment.getExternalStorageDirectory();
    }

    private void join() throws Exception {
        CheckedUrl invite = (CheckedUrl) QingApi.getGroupJoinUrl(alice, group.groupId).data;
        QingApi.joinGroupWithCode(session, group.groupId, invite.checkCode);
    }

    private FileItem share(String name, int size, long seed) throws Exception {
        File local = new File(host.app().getCacheDir(), "alice/" + name);
        Transfers.write(local, size, seed);
        return CloudFileCache.saveCloudFile(alice, group.groupId, "0", local, null);
    }

    private HistoryActivity versions(FileItem file) {
        return host.launch(HistoryActivity.class, HistoryActivity.createIntent(host.app(), null, file.fileId, file.name));
    }

    /** Presses the current version's download and confirms the card's root. */
    private void download(HistoryActivity versions) {
        ((ListView) versions.findViewById(R.id.history_list)).getChildAt(0)
                .findViewById(R.id.history_download).performClick();
        host.settle();
        ((UploadDirectoryDialog) versions.getSupportFragmentManager().findFragmentByTag("downloadPathDialog"))
                .getDialog().findViewById(R.id.upload_path_confirm_button).performClick();
        Transfers.settle(host);
        versions.finish();
    }

    /** Taps a notification as the user does. */
    private Activity tap(int id) throws Exception {
        shadowOf((NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id).contentIntent.send();
        host.settle();
        return host.current();
    }

    /** Presses a button of the transfer row that shows this name. */
    private void press(Activity screen, int list, int title, String name, int button) {
        ExpandableListView rows = (ExpandableListView) screen.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            View text = row.findViewById(title);
            if (text != null && name.equals(((TextView) text).getText().toString())) {
                row.findViewById(button).performClick();
            }
        }
        host.settle();
    }

    @Test
    public void listsAFinishedAndAFailedDownloadAndRetriesTheFailedOne() throws Exception {
        download(versions(share("kept.txt", 2000, 1)));
        FileItem plan = share("plan.txt", 3000, 2);
        HistoryActivity planVersions = versions(plan);
        QingApi.removeGroupMember(alice, group.groupId, session.getUser().userId);
        download(planVersions);
        String refused = QingApi.getFileMetadata(session, plan.fileId).msg;
        join();

        Activity screen = tap(2531);
        assertEquals(TransmissionActivity.class, screen.getClass());
        assertEquals(Arrays.asList(screen.getString(R.string.download_status_unfinished, 1), "plan.txt", refused,
                screen.getString(R.string.download_status_finished, 1), "kept.txt"),
                AppHost.visibleTexts(screen).subList(0, 5));

        press(screen, R.id.download_listview, R.id.download_item_title, "plan.txt", R.id.main_action);
        Transfers.settle(host);
        assertTrue(AppHost.visibleTexts(screen).contains(screen.getString(R.string.download_status_finished, 2)));
        assertArrayEquals(Transfers.write(new File(host.app().getCacheDir(), "again"), 3000, 2),
                Files.readAllBytes(new File(card, "plan.txt").toPath()));
    }

    /** Picks the named files of docs in the file picker and uploads them into the group's root. */
    private void upload(String... names) {
        Bundle args = new Bundle();
        args.putSerializable("GROUPINFO_ARGUMENT", group);
        UploadActivity picker = host.launch(UploadActivity.class,
                UploadActivity.createIntent(host.app(), args, "all_task", false));
        ListView list = (ListView) picker.findViewById(R.id.list);
        List<String> taps = new ArrayList<String>(Arrays.asList(names));
        taps.add(0, "docs");
        for (String name : taps) {
            for (int i = 0; i < list.getCount(); i++) {
                if (((File) list.getItemAtPosition(i)).getName().equals(name)) {
                    list.performItemClick(list.getChildAt(i), i, i);
                }
            }
            host.settle();
        }
        picker.findViewById(R.id.cmd_2).performClick();
        Transfers.settle(host);
    }

    @Test
    public void uploadsRestoredAtStartAreRetriedAndDeleted() throws Exception {
        File docs = new File(card, "docs");
        docs.mkdirs();
        new File(docs, "draft.txt").createNewFile();
        new File(docs, "junk.txt").createNewFile();
        upload("draft.txt", "junk.txt");
        byte[] draft = Transfers.write(new File(docs, "draft.txt"), 500, 3);

        // The app starts again: its transfers come back from the database.
        final TransferTaskManager manager = TransferTaskManager.getInstance();
        manager.getUploadList().clear();
        manager.startWorker();
        Transfers.settleUntil(host, () -> manager.getUploadList().getItems().size() == 2);
        MainActivity main = host.launch(MainActivity.class, new Intent(host.app(), MainActivity.class));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_slidingmenu_transmission));
        host.settle();
        Activity screen = host.current();
        // Both are listed, each with why it failed.
        List<String> rows = AppHost.visibleTexts(screen).subList(2, 7);
        assertEquals(screen.getString(R.string.upload_group_uploading, 2), rows.get(0));
        assertEquals(new HashSet<String>(Arrays.asList("draft.txt", "junk.txt")),
                new HashSet<String>(Arrays.asList(rows.get(1), rows.get(3))));
        assertEquals(screen.getString(R.string.upload_file_is_empty), rows.get(2));
        assertEquals(screen.getString(R.string.upload_file_is_empty), rows.get(4));

        press(screen, R.id.list_transmission_download, R.id.upload_item_child_title, "junk.txt",
                R.id.upload_item_child_delete_btn);
        press(screen, R.id.list_transmission_download, R.id.upload_item_child_title, "draft.txt",
                R.id.upload_item_child_pause_btn);
        Transfers.settle(host);
        assertTrue(AppHost.visibleTexts(screen).containsAll(Arrays.asList(
                screen.getString(R.string.upload_group_uploading, 0), screen.getString(R.string.upload_group_finished, 1))));
        assertEquals(1, new UploadRecordHelper(host.app()).getAllItems().size());
        FileItem held = (FileItem) ((List<?>) QingApi.listGroupFiles(session, group.groupId, "all", 0L, 100L,
                "fname", "asc").data).get(0);
        assertEquals("draft.txt", held.name);
        assertEquals(Transfers.sha1(draft), held.sha);

        // The uploaded file opens from its row in another app.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        ExpandableListView rows = (ExpandableListView) screen.findViewById(R.id.list_transmission_download);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View title = rows.getChildAt(i).findViewById(R.id.upload_item_child_title);
            if (title != null && "draft.txt".equals(((TextView) title).getText().toString())) {
                rows.performItemClick(rows.getChildAt(i), rows.getFirstVisiblePosition() + i, 0);
            }
        }
        Intent view = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new File(docs, "draft.txt").getPath(), view.getData().getPath());
    }

    /** Taps the transfer row that shows this name. */
    private void tapRow(Activity screen, String name) {
        ExpandableListView rows = (ExpandableListView) screen.findViewById(R.id.download_listview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View title = rows.getChildAt(i).findViewById(R.id.download_item_title);
            if (title != null && name.equals(((TextView) title).getText().toString())) {
                rows.performItemClick(rows.getChildAt(i), rows.getFirstVisiblePosition() + i, 0);
            }
        }
    }

    @Test
    public void aFinishedDownloadOpensItsFileAMissingOneIsDroppedAFailedOneRemoved() throws Exception {
        download(versions(share("kept.txt", 2000, 1)));
        HistoryActivity planVersions = versions(share("plan.txt", 3000, 2));
        QingApi.removeGroupMember(alice, group.groupId, session.getUser().userId);
        download(planVersions);
        Activity screen = tap(2531);

        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        tapRow(screen, "kept.txt");
        Intent view = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new File(card, "kept.txt").getPath(), view.getData().getPath());

        new File(card, "kept.txt").delete();
        tapRow(screen, "kept.txt");
        Transfers.settleUntil(host, () -> AppHost.visibleTexts(screen).contains(
                screen.getString(R.string.download_status_finished, 0)));
        assertTrue(AppHost.visibleTexts(screen).contains(screen.getString(R.string.file_not_exists)));

        press(screen, R.id.download_listview, R.id.download_item_title, "plan.txt", R.id.second_action);
        Transfers.settleUntil(host, () -> AppHost.visibleTexts(screen).contains(
                screen.getString(R.string.download_status_unfinished, 0)));
        assertTrue(new DownloadHistoryRecordHelper(host.app()).queryDownloadItems().isEmpty());
        assertTrue(TransferTaskManager.getInstance().getDownloadList().getTasks().isEmpty());
    }
}
