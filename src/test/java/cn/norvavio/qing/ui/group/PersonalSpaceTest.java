/*
 * Tests the personal space, which is opened from the main drawer's "My files". Its page shows the
 * Topics and Files tabs with the files, Refresh picks up a file added on the server, Sort orders
 * by newest first, and New opens the file type dialog. The space comes from getPrivateGroup, and
 * files are created in it directly through QingApi before the screen loads.
 */
package cn.norvavio.qing.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.Ui;
import cn.norvavio.qing.ui.filelist.FileListFragment;
import cn.norvavio.qing.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PersonalSpaceTest extends AppTestBase {

    /**
     * Collects the names of FileItem rows in adapter order and skips any other rows.
     */
    private List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof FileItem) {
                names.add(((FileItem) list.getAdapter().getItem(i)).name);
            }
        }
        return names;
    }

    @Test
    public void personalSpaceShowsItsTopicsAndFilesWithRefreshAndSort() throws Exception {
        login("alice");
        // Each user has one private group, which is the space shown under "My files".
        GroupInfo space = (GroupInfo) QingApi.getPrivateGroup(session).data;
        QingApi.createEmptyFile(session, space.groupId, "0", "b.doc");
        Thread.sleep(1100); // the server's times are in whole seconds
        QingApi.createEmptyFile(session, space.groupId, "0", "a.doc");
        MainActivity main = host.launch(MainActivity.class, new Intent());
        Ui.tapRow((ListView) main.findViewById(R.id.nav_drawer), "My files");
        host.settle();
        // After the drawer pick, the personal space is the GroupFragment in the content frame.
        GroupFragment personal = (GroupFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("My files", "Topics", "Files", "a.doc", "b.doc")));

        Ui.click(main, "Files");
        FileListFragment files = null;
        // The file list is a child of the GroupFragment, so it is looked up in the child fragment
        // manager and not in the activity's.
        for (Fragment fragment : personal.getChildFragmentManager().getFragments()) {
            if (fragment instanceof FileListFragment) {
                files = (FileListFragment) fragment;
            }
        }
        ListView list = (ListView) files.getView().findViewById(R.id.file_list);
        // Name order puts a.doc first even though b.doc was created earlier.
        assertEquals(Arrays.asList("a.doc", "b.doc"), names(list));

        // This file is created after the list has loaded, so it shows only after Refresh.
        QingApi.createEmptyFile(session, space.groupId, "0", "c.doc");
        Ui.more(main, "Refresh");
        host.settle();
        assertEquals(Arrays.asList("a.doc", "b.doc", "c.doc"), names(list));

        Ui.more(main, "Sort");
        host.settle();
        Ui.pick(Ui.dialog(main, "fileSortDialog"), 1); // time modified: newest first
        host.settle();
        // Newest first: c.doc, then a.doc, then b.doc, which was created first.
        assertEquals(Arrays.asList("c.doc", "a.doc", "b.doc"), names(list));

        // The space that the pages loaded is kept, so the toolbar can create files in it.
        Ui.click(main, "New");
        host.settle();
        assertNotNull(Ui.dialog(main, "create_file_type_dialog"));
    }
}
