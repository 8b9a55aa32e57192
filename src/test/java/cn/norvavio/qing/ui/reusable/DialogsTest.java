/*
 * Exercises the shared dialogs through the screens that show them: the confirm dialog for clearing
 * the cache in settings, a message dialog, and the rename input dialog of a file list. Each dialog
 * is found by tag in the fragment manager that owns it, read and pressed through the Dialogs
 * helpers, and checked for closing. The settings confirm dialog sits in the settings section's
 * child manager, the rename dialog in the file list fragment's child manager, and the message
 * dialog in the activity's manager. startMain logs in and sets main, which the other helpers read.
 */
package cn.norvavio.qing.ui.reusable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.cache.CacheDirectory;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.filelist.FileListFragment;
import cn.norvavio.qing.ui.main.MainActivity;
import cn.norvavio.qing.ui.main.MainScreen;
import cn.norvavio.qing.ui.main.NavigationMenuAdapter;

import java.io.File;
import java.util.List;

import org.junit.Test;

/** The shared dialogs, each shown by the screen that uses it. */
public class DialogsTest extends AppTestBase {

    /**
     * Set by startMain, so each test calls that first.
     */
    private MainActivity main;

    /**
     * Strings come from the app's resources, so the labels match what the dialogs show.
     */
    private String text(int resId) {
        return host.app().getString(resId);
    }

    private void startMain() throws Exception {
        login("alice");
        main = (MainActivity) MainScreen.launch(host);
    }

    @Test
    public void aConfirmDialogCallsBackItsParentOnlyForOk() throws Exception {
        startMain();
        MainScreen.openDrawer(host, main);
        MainScreen.tapSection(host, main, NavigationMenuAdapter.POSITION_USER);
        // The settings section is looked up by its tag, and its child fragment manager holds the
        // confirm dialog.
        Fragment settings = main.getSupportFragmentManager().findFragmentByTag("section_0");
        // A file in the user's cache directory shows whether clearing ran.
        File cached = new File(CacheDirectory.getCacheDir(session), "a.doc");
        // createNewFile returns false when the file already exists, so a leftover file fails the
        // test here.
        assertTrue(cached.createNewFile());

        main.findViewById(R.id.fr_setting_rl_clear_cache).performClick();
        host.settle();
        Dialog confirm = Dialogs.shown(settings.getChildFragmentManager(), "checkInfoDialog");
        // Cancel closes the dialog and leaves the cache untouched.
        Dialogs.press(confirm, text(R.string.cancel));
        host.settle();
        assertNull(Dialogs.shown(settings.getChildFragmentManager(), "checkInfoDialog"));
        assertTrue(cached.exists());

        main.findViewById(R.id.fr_setting_rl_clear_cache).performClick();
        host.settle();
        confirm = Dialogs.shown(settings.getChildFragmentManager(), "checkInfoDialog");
        // OK closes the dialog and deletes the cached file.
        Dialogs.press(confirm, text(R.string.ok));
        host.settle();
        assertNull(Dialogs.shown(settings.getChildFragmentManager(), "checkInfoDialog"));
        assertFalse(cached.exists());
    }

    @Test
    public void aMessageDialogShowsItsTitleAboveItsMessage() throws Exception {
        startMain();
        // As the drawer and the group list show their unpaid-group notice.
        MessageDialogFragment.newInstance(text(R.string.nav_group_unpaid_title),
                text(R.string.nav_group_unpaid_detail), false)
                .show(main.getSupportFragmentManager(), "msg_group_unpaid");
        host.settle();

        // The dialog is found under the same tag it was shown with, in the activity's own manager.
        Dialog notice = Dialogs.shown(main.getSupportFragmentManager(), "msg_group_unpaid");
        assertEquals(text(R.string.nav_group_unpaid_title),
                ((TextView) notice.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(text(R.string.nav_group_unpaid_detail),
                ((TextView) notice.findViewById(R.id.message)).getText().toString());
        // The notice offers only OK, with no Cancel text among its visible texts.
        assertFalse(Dialogs.texts(notice).contains(text(R.string.cancel)));
        Dialogs.press(notice, text(R.string.ok));
        host.settle();
        assertNull(Dialogs.shown(main.getSupportFragmentManager(), "msg_group_unpaid"));
    }

    @Test
    public void anInputDialogStaysOpenUntilItsHostAcceptsTheInput() throws Exception {
        startMain();
        // A folder named Plans is made on the server in the user's private group before the
        // section is opened.
        GroupInfo space = (GroupInfo) QingApi.getPrivateGroup(session).data;
        QingApi.createFolder(session, space.groupId, "0", "Plans");
        MainScreen.openDrawer(host, main);
        MainScreen.tapSection(host, main, NavigationMenuAdapter.POSITION_SHARED);

        // Rename in the personal space: select the folder, then the toolbar's rename.
        ListView list = MainScreen.shownFileList(main.findViewById(R.id.content_frame));
        // Header rows come first, so the first item's list position equals the header count. Its
        // child index also subtracts the first visible position: with 1 header and position 0
        // visible, both are 1.
        int first = list.getHeaderViewsCount();
        // Calling the long-click listener directly selects the item as a long press would.
        list.getOnItemLongClickListener().onItemLongClick(list,
                list.getChildAt(first - list.getFirstVisiblePosition()), first, first);
        host.settle();
        // The edit control is found by its label inside content_frame, and the boolean result is
        // not checked.
        tap(main.findViewById(R.id.content_frame), text(R.string.comp_edit));
        host.settle();
        // The rename dialog belongs to the file list fragment, so it is looked up in that
        // fragment's child manager.
        Fragment files = fileListFragment();
        Dialog rename = Dialogs.shown(files.getChildFragmentManager(), "rename_dlg");
        EditText input = (EditText) rename.findViewById(R.id.input_edit_text);
        // The input starts with the item's current name.
        assertEquals("Plans", input.getText().toString());

        // The host turns down an empty name: the dialog stays.
        input.setText("  ");
        Dialogs.press(rename, text(R.string.ok));
        host.settle();
        // A name of spaces only is refused, so the dialog is still showing.
        assertNotNull(Dialogs.shown(files.getChildFragmentManager(), "rename_dlg"));

        input.setText("Plans 2025");
        Dialogs.press(rename, text(R.string.ok));
        host.settle();
        assertNull(Dialogs.shown(files.getChildFragmentManager(), "rename_dlg"));
        List<?> items = (List<?>) QingApi.listGroupFiles(session, space.groupId, null, 0L, 100L, null, null).data;
        // The renamed folder is the first item the server lists for the space.
        assertEquals("Plans 2025", ((FileItem) items.get(0)).name);
    }

    /**
     * Searches two levels, each section in main's manager and then each page in that section's
     * child manager, and returns the first FileListFragment. It returns null if there is none.
     */
    private Fragment fileListFragment() {
        for (Fragment section : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : section.getChildFragmentManager().getFragments()) {
                if (page instanceof FileListFragment) {
                    return page;
                }
            }
        }
        return null;
    }

    /** Taps the clickable view that shows label. */
    private static boolean tap(View view, String label) {
        // A hidden view and everything under it are skipped.
        if (!view.isShown()) {
            return false;
        }
        // The label must equal the whole text, not just part of it.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            View target = view;
            // Walks up to the nearest ancestor with a click listener, since a label often sits
            // inside a clickable row. It stops at the root, whose parent is not a View.
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            // performClick returns false when no listener ran, and then the search goes on to the
            // following siblings.
            return target.performClick();
        }
        // Searches depth-first, in child order, and stops at the first tap that runs a listener.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tap(group.getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }
}
