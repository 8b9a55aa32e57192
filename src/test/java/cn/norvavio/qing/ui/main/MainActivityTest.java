/*
 * Starts the app with a session already stored, set up by login("alice"), and exercises the main
 * screen. Groups and folders are created on the test server through QingApi before launch, so the
 * first load finds them. The drawer is opened and its rows are tapped through the MainScreen
 * helpers, which settle the host after each action. The tests cover the drawer's user name and
 * group list, a section tap that swaps the content fragment, a long press that starts selection,
 * and a session ended on the server that leads through the relogin dialog back to login.
 */
package cn.norvavio.qing.ui.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.group.GroupFragment;
import cn.norvavio.qing.ui.login.LoginActivity;
import cn.norvavio.qing.ui.reusable.Dialogs;

import java.util.List;

import org.junit.Test;

/** The main screen started with a stored session: its drawer, its sections, the relogin prompt. */
public class MainActivityTest extends AppTestBase {

    private String text(int resId) {
        return host.app().getString(resId);
    }

    @Test
    public void aStoredSessionOpensTheMainScreenWithTheServersGroupsInTheDrawer() throws Exception {
        // Gives the test a session field, which the direct API calls below use to act as alice.
        login("alice");
        QingApi.createGroup(session, "Design team", "normal");
        QingApi.createGroup(session, "Book club", "normal");

        MainActivity main = (MainActivity) MainScreen.launch(host);
        // The drawer has to be open and drawn before its rows exist as views the group toggle can
        // be found in.
        MainScreen.openDrawer(host, main);
        // The groups header's toggle expands the group list.
        MainScreen.toggleGroups(host, main);

        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "alice", text(R.string.nav_section_groups), "Design team", "Book club",
                text(R.string.nav_create_group))));
    }

    @Test
    public void aDrawerSectionTapShowsItsFragment() throws Exception {
        login("alice");
        // Creates the folder in alice's private group, the personal space, before launch, so the
        // shared section's first load already lists it.
        GroupInfo space = (GroupInfo) QingApi.getPrivateGroup(session).data;
        QingApi.createFolder(session, space.groupId, "0", "Plans");
        MainActivity main = (MainActivity) MainScreen.launch(host);

        MainScreen.openDrawer(host, main);
        // Taps the section at NavigationMenuAdapter.POSITION_SHARED, which swaps in a
        // GroupFragment showing the personal space.
        MainScreen.tapSection(host, main, NavigationMenuAdapter.POSITION_SHARED);

        assertTrue(main.getCurrentFragment() instanceof GroupFragment);
        assertTrue(AppHost.visibleTexts(main).contains("Plans"));

        // A long press in the personal space's file list starts selection on the main screen.
        ListView list = MainScreen.shownFileList(main.findViewById(R.id.content_frame));
        // Header views come first in a ListView's positions, so the first data row's position
        // equals the header count. getChildAt counts only on-screen children, which is why the
        // first visible position is subtracted; with one header and nothing scrolled, position 1
        // is child 1.
        int first = list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list,
                list.getChildAt(first - list.getFirstVisiblePosition()), first, list.getItemIdAtPosition(first));
        host.settle();
        // The selection count is formatted with 1, the single row that was long-pressed.
        assertTrue(AppHost.visibleTexts(main).contains(
                main.getString(R.string.filelist_selected_count, 1)));
    }

    @Test
    public void anInvalidSessionShowsTheReloginDialogWhoseLogoutReturnsToLogin() throws Exception {
        login("alice");
        MainActivity main = (MainActivity) MainScreen.launch(host);
        // The server ends the session behind the app's back.
        QingApi.logout(session);

        // The next request (the drawer's group list) is answered "invalid signature".
        MainScreen.openDrawer(host, main);
        // Expanding the groups fetches the group list, which is the first request to reach the
        // server after the logout.
        MainScreen.toggleGroups(host, main);

        // The relogin dialog is found by its fragment tag "dlg_relogin"; a null result would mean
        // it was never shown.
        Dialog relogin = Dialogs.shown(main.getSupportFragmentManager(), "dlg_relogin");
        assertNotNull(relogin);
        assertTrue(Dialogs.texts(relogin).contains(text(R.string.switch_not_allow)));
        Dialogs.press(relogin, text(R.string.logout_relogin));
        host.settle();

        // The current screen's string form is the failure message, so the test reports which
        // screen ended up in front instead.
        assertTrue(String.valueOf(host.current()), host.current() instanceof LoginActivity);
        // Choosing logout in the dialog also clears the stored session, not just the screen.
        assertTrue(!QingApp.hasSession());
    }
}
