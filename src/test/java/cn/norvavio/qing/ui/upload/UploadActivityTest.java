/*
 * Drives UploadActivity, the local file picker, through browsing, selection and uploading. open()
 * launches it on a given tab for the test's group, tap() clicks a row by file name, names() reads
 * every row, and uploadLabel() builds the expected upload-button text for a checked count. Tests
 * walk folders, use select all, the breadcrumb popup, back and cancel, and choose a target in the
 * folder chooser. They then check what the server and the summary notification show. One test
 * points the recent-documents tab at the stub media store.
 */
package cn.norvavio.qing.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.transmission.Transfers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class UploadActivityTest extends AppTestBase {

    private GroupInfo group;
    private File root;
    private UploadActivity screen;

    @Before
    public void groupAndFiles() throws Exception {
        Transfers.forget();
        login("alice");
        group = (GroupInfo) QingApi.createGroup(session, "team", "normal").data;
        // The picker starts at this folder, which its breadcrumb shows under the storage root
        // name.
        root = Environment.getExternalStorageDirectory();
    }

    /** Opens the picker as the upload type dialog does for "all files". */
    private void open(String tab) {
        Bundle args = new Bundle();
        args.putSerializable("GROUPINFO_ARGUMENT", group);
        // In these tests "all_task" browses folders, while "office_doc" lists recent documents.
        screen = host.launch(UploadActivity.class, UploadActivity.createIntent(host.app(), args, tab, false));
    }

    /**
     * A folder row is entered when tapped and a file row is checked; every row with a matching
     * name gets clicked.
     */
    private void tap(String name) {
        ListView list = (ListView) screen.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((File) list.getItemAtPosition(i)).getName().equals(name)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        host.settle();
    }

    private List<String> names() {
        ListView list = (ListView) screen.findViewById(R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((File) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * For example, two checked files give the upload string followed by "(2)".
     */
    private String uploadLabel(int count) {
        return screen.getString(R.string.upload) + "(" + count + ")";
    }

    @Test
    public void picksAFoldersFilesAndUploadsThemIntoTheChosenCloudFolder() throws Exception {
        FileItem inbox = (FileItem) QingApi.createFolder(session, group.groupId, "0", "inbox").data;
        byte[] big = Transfers.write(new File(root, "docs/big.bin"), 100 * 1024, 1);
        byte[] note = Transfers.write(new File(root, "docs/note.txt"), 5, 2);
        new File(root, "docs/sub").mkdirs();
        open("all_task");

        tap("docs");
        // Folders come before files, so the order is sub, then big.bin and note.txt.
        assertEquals(Arrays.asList("sub", "big.bin", "note.txt"), names());
        screen.getSupportActionBar().getCustomView().findViewById(R.id.select_all).performClick();
        // Select all checks the two files but not the sub folder, hence a count of 2.
        assertEquals(uploadLabel(2), text(R.id.cmd_2));

        screen.findViewById(R.id.file_path_view).performClick();
        host.settle();
        FileUploadDialogFragment dialog = (FileUploadDialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("upload_folder_dialog");
        final ListView folders = (ListView) dialog.getDialog().findViewById(R.id.upload_file_list);
        // Waits until a row exists past the headers, which here can only be inbox.
        Transfers.settleUntil(host, () -> folders.getCount() > folders.getHeaderViewsCount());
        int row = folders.getHeaderViewsCount();
        folders.performItemClick(folders.getChildAt(row), row, folders.getItemIdAtPosition(row));
        host.settle();
        dialog.getDialog().findViewById(R.id.upload_dialog_confirm).performClick();
        host.settle();
        assertTrue(text(R.id.file_path_view).endsWith("/inbox/"));

        screen.findViewById(R.id.cmd_2).performClick();
        host.settle();
        // The picker finishes as soon as the upload is pressed, and Transfers.settle then lets the
        // queued uploads run.
        assertTrue(screen.isFinishing());
        Transfers.settle(host);

        Map<String, String> held = new HashMap<String, String>();
        for (Object o : (List<?>) QingApi.listFolder(session, inbox.fileId, "all", 0L, 100L, "fname", "asc").data) {
            held.put(((FileItem) o).name, ((FileItem) o).sha);
        }
        // Both the 100 KiB file and the 5-byte file arrive with hashes matching what was written.
        assertEquals(2, held.size());
        assertEquals(Transfers.sha1(big), held.get("big.bin"));
        assertEquals(Transfers.sha1(note), held.get("note.txt"));
        Notification summary = shadowOf((NotificationManager) host.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2532);
        assertEquals(host.app().getString(R.string.notify_upload_succeed_format, 2),
                summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aChosenFileThatIsGoneIsSkippedAndTheRestUpload() throws Exception {
        Transfers.write(new File(root, "docs/a.txt"), 10, 1);
        Transfers.write(new File(root, "docs/b.txt"), 10, 2);
        open("all_task");
        tap("docs");
        screen.getSupportActionBar().getCustomView().findViewById(R.id.select_all).performClick();
        // a.txt is deleted after it was checked and before the upload button is pressed.
        new File(root, "docs/a.txt").delete();

        screen.findViewById(R.id.cmd_2).performClick();
        host.settle();
        assertTrue(screen.isFinishing());
        Transfers.settle(host);
        Notification summary = shadowOf((NotificationManager) host.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2532);
        // Only b.txt is counted as uploaded.
        assertEquals(host.app().getString(R.string.notify_upload_succeed_format, 1),
                summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void breadcrumbBackAndCancelWalkTheLocalFolders() throws Exception {
        Transfers.write(new File(root, "docs/sub/deep.txt"), 10, 3);
        Transfers.write(new File(root, "docs/a.txt"), 10, 4);
        Transfers.write(new File(root, "docs/b.txt"), 10, 5);
        open("all_task");
        String sdcard = screen.getString(R.string.upload_storage_root_name);
        TextView breadcrumb = (TextView) screen.getSupportActionBar().getCustomView()
                .findViewById(R.id.normal_action_item_default_color_transparent_title);

        tap("docs");
        tap("sub");
        // The breadcrumb joins the storage root name with the path below it.
        assertEquals(sdcard + "/docs/sub", breadcrumb.getText().toString());
        assertEquals(Arrays.asList("deep.txt"), names());
        tap("deep.txt");
        assertEquals(uploadLabel(1), text(R.id.cmd_2));

        // Back goes up one folder and clears the choice made below it.
        screen.onBackPressed();
        host.settle();
        assertEquals(Arrays.asList("sub", "a.txt", "b.txt"), names());
        assertEquals(sdcard + "/docs", breadcrumb.getText().toString());
        assertEquals(uploadLabel(0), text(R.id.cmd_2));

        // Select all checks the files, not the folder; pressed again it clears them.
        TextView selectAll = (TextView) screen.getSupportActionBar().getCustomView().findViewById(R.id.select_all);
        selectAll.performClick();
        assertEquals(uploadLabel(2), text(R.id.cmd_2));
        // With every file checked, the button's label switches to all_uncheck.
        assertEquals(screen.getString(R.string.all_uncheck), selectAll.getText().toString());
        selectAll.performClick();
        assertEquals(uploadLabel(0), text(R.id.cmd_2));

        // The breadcrumb's popup lists the current folder first; its last row is the root.
        breadcrumb.performClick();
        ListView crumbs = screen.pathNavigator.pathPopup.getListView();
        // At docs the popup has docs at row 0 and the root at row 1, its last row, so row 1 goes
        // to the root.
        crumbs.performItemClick(crumbs.getChildAt(1), 1, 1);
        host.settle();
        assertTrue(names().contains("docs"));
        assertEquals(sdcard, breadcrumb.getText().toString());

        // At the root, back leaves; cancel leaves from anywhere.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // The previous screen is finishing, so a fresh picker is opened to test cancel.
        open("all_task");
        tap("docs");
        // cmd_1 is the cancel button, which finishes the picker even from inside docs.
        screen.findViewById(R.id.cmd_1).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recentDocumentsAreTheMediaStoresDocumentsStillOnDisk() throws Exception {
        // The stub media store must be installed before the picker queries it.
        MediaStoreProvider.install();
        File report = new File(root, "work/report.pdf");
        File sheet = new File(root, "work/sheet.xlsx");
        Transfers.write(report, 10, 6);
        Transfers.write(sheet, 10, 7);
        Transfers.write(new File(root, "work/photo.jpg"), 10, 8);
        for (String path : new String[] {report.getPath(), sheet.getPath(),
                new File(root, "work/photo.jpg").getPath(), new File(root, "gone.doc").getPath()}) {
            ContentValues row = new ContentValues();
            row.put("_data", path);
            host.app().getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        }
        open("office_doc");
        Transfers.settleUntil(host, () -> !names().isEmpty());

        // The photo is left out as not a document and gone.doc as missing from disk, so only the
        // two documents remain.
        assertEquals(Arrays.asList("report.pdf", "sheet.xlsx"), names());
        assertTrue(AppHost.visibleTexts(screen).contains(screen.getString(R.string.recent_file_title)));
        ListView list = (ListView) screen.findViewById(R.id.list);
        // Row 1 is sheet.xlsx; tapping it checks it and leaves the picker open rather than
        // uploading.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(uploadLabel(1), text(R.id.cmd_2));
        assertFalse(screen.isFinishing());
    }
}
