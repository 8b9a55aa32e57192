/*
 * Creates a folder and a doc through the group screen's New file flow, then checks the screen and
 * the server's listing, including a duplicate name that is refused. create() goes through the type
 * dialog and then the name dialog, and serverNames() reads the group's root listing from the
 * server. Each test sets quan before it calls create().
 */
package cn.norvavio.qing.ui.quan.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.Ui;
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.ui.quan.QuanZiActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CreateFileTest extends AppTestBase {

    /**
     * Set by the test before create() is called, since create() taps on this screen.
     */
    private QuanZiActivity quan;

    /** Toolbar "New file", a type, a name, OK; returns the name dialog. */
    private DialogFragment create(int type, String name) {
        // type is the view id of an entry in the type dialog; the entry opens the name dialog.
        Ui.click(quan, "New file");
        host.settle();
        Ui.dialog(quan, "create_file_type_dialog").getDialog().findViewById(type).performClick();
        host.settle();
        DialogFragment dialog = Ui.dialog(quan, "createFileDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.create_file_content_edit_text)).setText(name);
        Ui.press(dialog, R.id.button2); // OK
        host.settle();
        // The name dialog is returned even after OK, so a caller can check whether it is still
        // added.
        return dialog;
    }

    private List<String> serverNames(GroupInfo group) throws Exception {
        List<String> names = new ArrayList<String>();
        // The names keep the server's order for these query arguments, and the assertions compare
        // them as ordered lists.
        for (Object item : (List<?>) QingApi.listGroupFiles(session, group.groupId, "rootall", 0L, 100L, "fname", null).data) {
            names.add(((FileItem) item).name);
        }
        return names;
    }

    @Test
    public void newFolderAndNewDocShowInTheList() throws Exception {
        login("alice");
        GroupInfo group = (GroupInfo) QingApi.createGroup(session, "crew", "normal").data;
        quan = host.launch(QuanZiActivity.class, QuanZiActivity.createIntent(host.app(), group));

        create(R.id.create_file_type_create_folder, "plans");
        // The folder keeps its name as typed.
        assertEquals(Arrays.asList("plans"), serverNames(group));
        // The files tab opens the new folder.
        assertTrue(AppHost.visibleTexts(quan).contains(group.groupId + "/plans"));
        // Going back leaves the new folder, so the next creation is made in the group's root.
        Ui.back(quan);
        host.settle();

        create(R.id.create_file_type_create_doc, "notes");
        // The doc type adds ".doc" to the typed name, so "notes" becomes "notes.doc".
        assertEquals(Arrays.asList("plans", "notes.doc"), serverNames(group));
        assertTrue(host.current() instanceof DetailsActivity); // the new doc opens
        host.current().finish();
        assertTrue(AppHost.visibleTexts(quan).contains("notes.doc"));

        // A name in use: the dialog stays with its message, and nothing is made.
        DialogFragment taken = create(R.id.create_file_type_create_doc, "notes");
        assertTrue(taken.isAdded());
        assertTrue(Ui.texts(taken.getDialog()).contains("A file with this name already exists"));
        // The refused duplicate adds nothing on the server.
        assertEquals(Arrays.asList("plans", "notes.doc"), serverNames(group));
    }
}
