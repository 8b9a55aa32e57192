/*
 * Tests the local folder chooser that the version history screen opens when a row's download
 * button is pressed. Setup signs in, makes a group, uploads a 3000-byte file into it through the
 * cloud cache and makes a Music folder on external storage. openChooser launches the history
 * screen for that file, clicks the first row's download button and waits until the folder list has
 * entries. newFolder types a name into the chooser's child input dialog and confirms it. The tests
 * cover making, entering, choosing and remembering a folder, and refusing blank or existing names.
 */
package cn.norvavio.qing.ui.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.CloudFileCache;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.history.HistoryActivity;
import cn.norvavio.qing.ui.transmission.Transfers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class UploadDirectoryDialogTest extends AppTestBase {

    /**
     * The uploaded cloud item; its id and name are used to launch the history screen.
     */
    private FileItem file;
    /**
     * The bytes written to the local file, compared byte for byte with the copy the download
     * writes to the card.
     */
    private byte[] bytes;
    private File card;
    private HistoryActivity versions;
    private UploadDirectoryDialog chooser;

    @Before
    public void aFileWithVersions() throws Exception {
        Transfers.forget();
        login("alice");
        GroupInfo group = (GroupInfo) QingApi.createGroup(session, "team", "normal").data;
        File local = new File(host.app().getCacheDir(), "out/plan.txt");
        // Transfers.write returns the bytes it wrote, so the downloaded copy can be checked
        // against them later.
        bytes = Transfers.write(local, 3000, 1);
        file = CloudFileCache.saveCloudFile(session, group.groupId, "0", local, null);
        card = Environment.getExternalStorageDirectory();
        // Music exists before any chooser opens. It gives the list a folder to tap and gives the
        // second test a name that is already taken.
        new File(card, "Music").mkdirs();
    }

    /** The local folder chooser as the versions screen opens it from a row's download. */
    private void openChooser() {
        versions = host.launch(HistoryActivity.class,
                HistoryActivity.createIntent(host.app(), null, file.fileId, file.name));
        ((ListView) versions.findViewById(R.id.history_list)).getChildAt(0)
                .findViewById(R.id.history_download).performClick();
        host.settle();
        chooser = (UploadDirectoryDialog) versions.getSupportFragmentManager().findFragmentByTag("downloadPathDialog");
        // The folder list fills asynchronously, so the host is stepped until it has at least one
        // entry, which later lookups by position rely on.
        Transfers.settleUntil(host, () -> folderList().getCount() > 0);
    }

    private ListView folderList() {
        return (ListView) chooser.getDialog().findViewById(R.id.upload_path_expand_list);
    }

    private List<String> texts() {
        return Transfers.texts(chooser.getDialog().getWindow().getDecorView());
    }

    private String path() {
        return ((TextView) chooser.getDialog().findViewById(R.id.upload_path_name_button)).getText().toString();
    }

    private void newFolder(String name) {
        chooser.getDialog().findViewById(R.id.sdcard_folder_add).performClick();
        host.settle();
        // The name prompt belongs to the chooser's child fragment manager, not the activity's, so
        // it is looked up there.
        Dialog input = ((InputDialogFragment) chooser.getChildFragmentManager()
                .findFragmentByTag("simpleEditDialog")).getDialog();
        ((EditText) input.findViewById(R.id.input)).setText(name);
        input.findViewById(R.id.button1).performClick();
        host.settle();
    }

    @Test
    public void aNewFolderIsMadeEnteredChosenAndRememberedForTheNextDownload() throws Exception {
        openChooser();
        // A fresh chooser starts at the storage root, whose label comes from a string resource
        // rather than the card's file path.
        assertEquals(versions.getString(R.string.upload_storage_root_name), path());
        newFolder("Downloads");
        assertTrue(new File(card, "Downloads").isDirectory());
        // Making a folder also moves the chooser into it, so the path label gains "/Downloads".
        assertEquals(versions.getString(R.string.upload_storage_root_name) + "/Downloads", path());
        chooser.getDialog().findViewById(R.id.upload_path_confirm_button).performClick();
        // Confirming starts the download. Settling runs it to the end so the file can be read from
        // the card.
        Transfers.settle(host);
        assertArrayEquals(bytes, Files.readAllBytes(new File(card, "Downloads/plan.txt").toPath()));

        versions.finish();
        // Reopening after the history screen has finished still shows the last chosen folder, so
        // that choice outlives the dialog.
        openChooser();
        assertEquals(versions.getString(R.string.upload_storage_root_name) + "/Downloads", path());
    }

    @Test
    public void blankOrTakenNamesMakeNoFolderAndTappingAFolderEntersIt() throws Exception {
        Transfers.write(new File(card, "notes"), 10, 2);
        openChooser();
        // A snapshot of the card's entries, compared after the failed attempts to prove nothing
        // was added or replaced.
        Set<String> before = new HashSet<String>(Arrays.asList(card.list()));
        // A single space counts as an empty name and shows the empty-name message.
        newFolder(" ");
        assertTrue(texts().contains(versions.getString(R.string.create_folder_input_empty)));
        // A taken name leaves the folder or the file that holds it as it was.
        newFolder("Music");
        newFolder("notes");
        // notes is a plain file, so a folder of that name is not made and the file stays a file.
        assertTrue(new File(card, "notes").isFile());
        assertEquals(before, new HashSet<String>(Arrays.asList(card.list())));
        assertEquals(versions.getString(R.string.upload_storage_root_name), path());

        ListView list = folderList();
        // Searches the adapter items, which are File objects, by name and clicks the position that
        // matches.
        for (int i = 0; i < list.getCount(); i++) {
            if (((File) list.getItemAtPosition(i)).getName().equals("Music")) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        host.settle();
        assertEquals(versions.getString(R.string.upload_storage_root_name) + "/Music", path());
    }
}
