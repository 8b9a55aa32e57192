/*
 * Exercises the cloud folder chooser that the file picker opens from its path line. Setup creates
 * a group with one folder, inbox, taps the path view and waits for the chooser's list to fill.
 * names() reads the rows between headers and footers, title() reads the directory title, and
 * newFolder() drives the nested input dialog. Tests check the server's folder list, the chooser's
 * title and the path the picker shows.
 */
package cn.norvavio.qing.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.transmission.Transfers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class FileUploadDialogTest extends AppTestBase {

    private GroupInfo group;
    private UploadActivity picker;
    private FileUploadDialogFragment chooser;
    private ListView folders;

    /** The folder chooser as the file picker opens it from its cloud path line. */
    @Before
    public void openChooser() throws Exception {
        Transfers.forget();
        login("alice");
        group = (GroupInfo) QingApi.createGroup(session, "team", "normal").data;
        QingApi.createFolder(session, group.groupId, "0", "inbox");
        Bundle args = new Bundle();
        args.putSerializable("GROUPINFO_ARGUMENT", group);
        picker = host.launch(UploadActivity.class, UploadActivity.createIntent(host.app(), args, "all_task", false));
        picker.findViewById(R.id.file_path_view).performClick();
        host.settle();
        // By this point the settle has let the dialog fragment attach under this tag.
        chooser = (FileUploadDialogFragment) picker.getSupportFragmentManager().findFragmentByTag("upload_folder_dialog");
        folders = (ListView) chooser.getDialog().findViewById(R.id.upload_file_list);
        // The folder list loads from the server later, so setup waits until it has a row.
        Transfers.settleUntil(host, () -> !names().isEmpty());
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        // Header and footer rows are skipped so that only FileItem entries are cast.
        for (int i = folders.getHeaderViewsCount(); i < folders.getCount() - folders.getFooterViewsCount(); i++) {
            names.add(((FileItem) folders.getItemAtPosition(i)).name);
        }
        return names;
    }

    private String title() {
        return ((TextView) chooser.getDialog().findViewById(R.id.file_directory_title)).getText().toString();
    }

    /** Presses the new-folder button, types the name and confirms. */
    private void newFolder(String name) {
        chooser.getDialog().findViewById(R.id.new_folder).performClick();
        host.settle();
        // The input dialog sits in the chooser's child fragment manager, not in the activity's.
        InputDialogFragment input = (InputDialogFragment)
                chooser.getChildFragmentManager().findFragmentByTag("simpleEditDialog");
        Dialog dialog = input.getDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(name);
        dialog.findViewById(R.id.button1).performClick();
        host.settle();
    }

    @Test
    public void aNewFolderIsMadeOnTheServerEnteredAndChosen() throws Exception {
        assertEquals(Arrays.asList("inbox"), names());
        newFolder("reports");
        // Creating the folder also enters it, which the title ending in /reports shows.
        Transfers.settleUntil(host, () -> title().endsWith("/reports"));

        List<String> root = new ArrayList<String>();
        for (Object o : (List<?>) QingApi.listGroupFiles(session, group.groupId, "folder", 0L, 100L, "fname", "asc").data) {
            root.add(((FileItem) o).name);
        }
        assertEquals(Arrays.asList("inbox", "reports"), root);
        chooser.getDialog().findViewById(R.id.upload_dialog_confirm).performClick();
        host.settle();
        // The chosen path shows in the picker with a trailing slash.
        assertTrue(((TextView) picker.findViewById(R.id.file_path_view)).getText().toString().endsWith("/reports/"));
    }

    @Test
    public void blankOrTakenNamesMakeNoFolderAndBackGoesUpThenCloses() throws Exception {
        newFolder("  ");
        // A name of only spaces makes the chooser's window show the invalid-name message.
        assertTrue(Transfers.texts(chooser.getDialog().getWindow().getDecorView())
                .contains(picker.getString(R.string.sys_workgroup_invalid_name)));
        newFolder("inbox");
        assertEquals(Arrays.asList("inbox"), names());
        // The taken name inbox adds neither a row nor a second folder on the server.
        assertEquals(1, ((List<?>) QingApi.listGroupFiles(session, group.groupId, "folder", 0L, 100L, "fname", "asc").data).size());

        // The first row after the headers is inbox, the only folder.
        int row = folders.getHeaderViewsCount();
        folders.performItemClick(folders.getChildAt(row), row, folders.getItemIdAtPosition(row));
        Transfers.settleUntil(host, () -> title().endsWith("/inbox"));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press goes up from inbox to the root and keeps the chooser open; the
        // second closes it, so the fragment's tag no longer resolves.
        chooser.getDialog().dispatchKeyEvent(back);
        Transfers.settleUntil(host, () -> !title().endsWith("/inbox"));
        assertEquals(Arrays.asList("inbox"), names());
        chooser.getDialog().dispatchKeyEvent(back);
        host.settle();
        assertNull(picker.getSupportFragmentManager().findFragmentByTag("upload_folder_dialog"));
    }
}
