/*
 * Tests the group file list on the files tab of QuanZiActivity: browsing into folders and back,
 * multi-select deletion when the server refuses part of it, renaming, keeping the sort order, and
 * showing the cached list while the server is down. openFiles must run before names() or rename(),
 * because it sets quan, files and list, which they read. names() reports what the adapter shows,
 * while serverNames() asks the server directly, so tests can check that both agree.
 */
package cn.norvavio.qing.ui.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.sync.model.CheckedUrl;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.Ui;
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.ui.quan.QuanZiActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FileListTest extends AppTestBase {

    /**
     * Set by openFiles and replaced each time it runs.
     */
    private QuanZiActivity quan;
    private FileListFragment files;
    private ListView list;

    /** The group screen on its files tab, as the user opens it. */
    private void openFiles(GroupInfo group) {
        quan = host.launch(QuanZiActivity.class, QuanZiActivity.createIntent(host.app(), group));
        Ui.click(quan, "Files");
        // The loop keeps the last FileListFragment the manager holds; if there is none, files
        // keeps its earlier value.
        for (Fragment fragment : quan.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FileListFragment) {
                files = (FileListFragment) fragment;
            }
        }
        list = (ListView) files.getView().findViewById(R.id.file_list);
    }

    /** The file names the list shows, top to bottom. */
    private List<String> names() {
        List<String> names = new ArrayList<String>();
        // Rows that are not FileItem are skipped, so only file and folder names are counted.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FileItem) {
                names.add(((FileItem) item).name);
            }
        }
        return names;
    }

    private List<String> serverNames(Session user, GroupInfo group) throws Exception {
        List<String> names = new ArrayList<String>();
        // Asks the server directly for the group's files under "rootall", sorted with "fname",
        // bypassing the app's cache and UI; the tests expect name order from it.
        for (Object item : (List<?>) QingApi.listGroupFiles(user, group.groupId, "rootall", 0L, 100L, "fname", null).data) {
            names.add(((FileItem) item).name);
        }
        return names;
    }

    @Test
    public void browseIntoAFolderAndBackThenOpenAFile() throws Exception {
        login("alice");
        GroupInfo group = (GroupInfo) QingApi.createGroup(session, "crew", "normal").data;
        FileItem docs = (FileItem) QingApi.createFolder(session, group.groupId, "0", "docs").data;
        QingApi.createEmptyFile(session, group.groupId, "0", "top.doc");
        QingApi.createEmptyFile(session, group.groupId, docs.fileId, "inner.doc");
        openFiles(group);
        // In the top-level list the folder comes before the file.
        assertEquals(Arrays.asList("docs", "top.doc"), names());

        Ui.tapRow(list, "docs");
        host.settle();
        assertEquals(Arrays.asList("inner.doc"), names());
        // Back inside a folder returns to the parent list rather than leaving the screen.
        Ui.back(quan);
        host.settle();
        assertEquals(Arrays.asList("docs", "top.doc"), names());

        Ui.tapRow(list, "docs");
        host.settle();
        files.getView().findViewById(R.id.file_back).performClick(); // the up icon
        host.settle();
        assertEquals(Arrays.asList("docs", "top.doc"), names());

        Ui.tapRow(list, "docs");
        host.settle();
        files.getView().findViewById(R.id.file_diretory).performClick(); // the path's popup
        Ui.pickInPopup(quan, group.groupId); // the root
        host.settle();
        assertEquals(Arrays.asList("docs", "top.doc"), names());

        Ui.tapRow(list, "top.doc");
        host.settle();
        // Tapping a file, unlike a folder, opens its details screen.
        assertTrue(host.current() instanceof DetailsActivity);
    }

    @Test
    public void deleteTwoFilesWhenTheServerRefusesOne() throws Exception {
        Session alice = login("alice");
        GroupInfo group = (GroupInfo) QingApi.createGroup(alice, "crew", "normal").data;
        QingApi.createEmptyFile(alice, group.groupId, "0", "hers.doc");
        CheckedUrl link = (CheckedUrl) QingApi.getGroupJoinUrl(alice, group.groupId).data;
        Session bob = login("bob"); // a plain member may delete only his own files
        // bob joins with the check code from alice's join url, which makes him a plain member of
        // the group.
        QingApi.joinGroupWithCode(bob, group.groupId, link.checkCode);
        QingApi.createEmptyFile(bob, group.groupId, "0", "his.doc");
        openFiles(group);

        // A long press starts selection mode, which shows "Select all". Once the second row is
        // tapped and every file is selected, the action reads "Select none".
        Ui.holdRow(list, "his.doc");
        host.settle();
        assertTrue(AppHost.visibleTexts(quan).contains("Select all"));
        Ui.tapRow(list, "hers.doc");
        assertTrue(AppHost.visibleTexts(quan).contains("Select none"));
        Ui.click(quan, "Delete");
        host.settle();
        assertTrue(Ui.texts(Ui.dialog(quan, "delete_files_dlg").getDialog()).contains("OK"));
        Ui.press(Ui.dialog(quan, "delete_files_dlg"), R.id.button2); // the confirming button
        host.settle();
        // The server refuses hers.doc, so a second dialog lists only the file that failed.
        List<String> failed = Ui.texts(Ui.dialog(quan, "deleteMsgDialog").getDialog());
        assertTrue(failed.toString(), failed.contains("hers.doc") && !failed.contains("his.doc"));
        // his.doc is gone on the server and in the list, and hers.doc remains in both.
        assertEquals(Arrays.asList("hers.doc"), serverNames(bob, group));
        assertEquals(Arrays.asList("hers.doc"), names());
    }

    @Test
    public void renameAFileUnlessTheNameIsTaken() throws Exception {
        login("alice");
        GroupInfo group = (GroupInfo) QingApi.createGroup(session, "crew", "normal").data;
        QingApi.createEmptyFile(session, group.groupId, "0", "a.doc");
        QingApi.createEmptyFile(session, group.groupId, "0", "b.doc");
        openFiles(group);

        rename("a.doc", "b.doc"); // taken: nothing changes
        assertEquals(Arrays.asList("a.doc", "b.doc"), serverNames(session, group));
        rename("a.doc", "c.doc");
        assertEquals(Arrays.asList("b.doc", "c.doc"), serverNames(session, group));
        assertEquals(Arrays.asList("b.doc", "c.doc"), names());
    }

    private void rename(String from, String to) {
        Ui.holdRow(list, from);
        host.settle();
        Ui.click(quan, "Rename");
        host.settle();
        DialogFragment input = Ui.dialog(quan, "rename_dlg");
        ((EditText) input.getDialog().findViewById(R.id.input_edit_text)).setText(to);
        Ui.press(input, R.id.button2); // OK
        host.settle();
    }

    @Test
    public void sortOrderIsKept() throws Exception {
        login("alice");
        GroupInfo group = (GroupInfo) QingApi.createGroup(session, "crew", "normal").data;
        QingApi.createEmptyFile(session, group.groupId, "0", "a.doc");
        Thread.sleep(1100); // the server's times are in whole seconds
        QingApi.createEmptyFile(session, group.groupId, "0", "b.doc");
        openFiles(group);
        // By default the files are in name order.
        assertEquals(Arrays.asList("a.doc", "b.doc"), names());

        Ui.more(quan, "Sort");
        host.settle();
        Ui.pick(Ui.dialog(quan, "fileSortDialog"), 1); // time modified: newest first
        host.settle();
        assertEquals(Arrays.asList("b.doc", "a.doc"), names());

        // The screen is closed and opened again, so the chosen order must outlive the activity.
        quan.finish();
        openFiles(group);
        assertEquals(Arrays.asList("b.doc", "a.doc"), names());
    }

    @Test
    public void theCachedListShowsWhileTheServerCannotAnswer() throws Exception {
        login("alice");
        GroupInfo group = (GroupInfo) QingApi.createGroup(session, "crew", "normal").data;
        QingApi.createEmptyFile(session, group.groupId, "0", "a.doc");
        openFiles(group);
        // The first open leaves the list cached; after the server stops, the reopened screen still
        // shows the cached file.
        quan.finish();
        server.stop();
        openFiles(group);
        assertEquals(Arrays.asList("a.doc"), names());
    }
}
