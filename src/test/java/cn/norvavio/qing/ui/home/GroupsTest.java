/*
 * Tests the groups list on the main screen and the group detail screen against the server. Groups
 * are created through QingApi and the screens are launched afterwards, so the lists load what the
 * server already holds. Dialog buttons are pressed by id, and each step is checked through
 * getGroup under the acting user's session.
 */
package cn.norvavio.qing.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.sync.model.CheckedUrl;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.Ui;
import cn.norvavio.qing.ui.main.MainActivity;
import cn.norvavio.qing.ui.quan.QuanZiActivity;

import java.util.List;

import org.junit.Test;

public class GroupsTest extends AppTestBase {

    @Test
    public void listShowsGroupsByDateAndOpensOne() throws Exception {
        login("alice");
        QingApi.createGroup(session, "older", "normal");
        Thread.sleep(1100); // the server's times are in whole seconds
        QingApi.createGroup(session, "newer", "normal");

        Activity main = host.launch(MainActivity.class, new Intent());
        List<String> texts = AppHost.visibleTexts(main);
        // Groups appear under date headers, and the newer group is listed above the older one.
        assertTrue(texts.contains("Today"));
        assertTrue(texts.indexOf("Today") < texts.indexOf("newer"));
        assertTrue(texts.indexOf("newer") < texts.indexOf("older"));

        ListView list = (ListView) main.findViewById(R.id.group_list);
        int row = 2; // the list's header, "Today", newer
        // getChildAt(row) matches the adapter position only because the list is still scrolled to
        // the top.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        host.settle();
        assertTrue(host.current() instanceof QuanZiActivity);
        // The opened group screen shows the group's name as its title.
        assertEquals("newer", ((QuanZiActivity) host.current()).getSupportActionBar().getTitle());
    }

    @Test
    public void aPricedGroupOfAnUnpaidCreatorShowsTheNoticeInsteadOfOpening() throws Exception {
        login("alice");
        // The "team" group is created while the creator is marked paid, and then the mark is
        // removed, leaving a priced group whose creator is unpaid.
        server.setPaid(session.getUser().userId, true);
        QingApi.createGroup(session, "ballast", "team");
        server.setPaid(session.getUser().userId, false);

        Activity main = host.launch(MainActivity.class, new Intent());
        // The row for that group is labelled "Unpaid".
        assertTrue(AppHost.visibleTexts(main).contains("Unpaid"));
        ListView list = (ListView) main.findViewById(R.id.group_list);
        int row = 2; // the list's header, "Today", ballast
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        host.settle();
        // The tap opens nothing; the main screen stays and shows the unpaid notice instead.
        assertTrue(host.current() == main);
        assertTrue(Ui.texts(Ui.dialog(main, "msg_group_unpaid").getDialog()).contains("This group's plan is unpaid"));
    }

    @Test
    public void aUserWithoutGroupsSeesTheNoGroupsView() throws Exception {
        login("alice");
        Activity main = host.launch(MainActivity.class, new Intent());
        // isShown is true only when the view and all its ancestors are visible.
        assertTrue(main.findViewById(R.id.rl_empty_container).isShown());
    }

    @Test
    public void renameQuitAndDissolveChangeTheServerAfterTheirDialogs() throws Exception {
        Session alice = login("alice");
        String gid = ((GroupInfo) QingApi.createGroup(alice, "team", "normal").data).groupId;
        CheckedUrl link = (CheckedUrl) QingApi.getGroupJoinUrl(alice, gid).data;

        Activity detail = host.launch(GroupDetailActivity.class, GroupDetailActivity.createIntent(host.app(), gid));
        detail.findViewById(R.id.tv_group_name).performClick();
        host.settle();
        DialogFragment rename = Ui.dialog(detail, "renameGroupDialog");
        ((EditText) rename.getDialog().findViewById(R.id.et_group_name)).setText("crew");
        // button1 confirms the new name, which is then sent to the server.
        Ui.press(rename, R.id.button1);
        host.settle();
        assertEquals("crew", ((GroupInfo) QingApi.getGroup(alice, gid).data).name);
        assertTrue(AppHost.visibleTexts(detail).contains("crew"));

        Session bob = login("bob");
        QingApi.joinGroupWithCode(bob, gid, link.checkCode);
        detail = host.launch(GroupDetailActivity.class, GroupDetailActivity.createIntent(host.app(), gid));
        detail.findViewById(R.id.tv_quit_group).performClick();
        host.settle();
        DialogFragment quit = Ui.dialog(detail, "quitGroupDialog");
        Ui.press(quit, R.id.button2); // cancel: bob stays
        host.settle();
        // Cancelling leaves bob's access to the group unchanged.
        assertTrue(QingApi.getGroup(bob, gid).isOk());
        detail.findViewById(R.id.tv_quit_group).performClick();
        host.settle();
        Ui.press(Ui.dialog(detail, "quitGroupDialog"), R.id.button1);
        host.settle();
        // Quitting closes the screen, and bob loses access while alice keeps it.
        assertTrue(detail.isFinishing());
        assertFalse(QingApi.getGroup(bob, gid).isOk());
        assertTrue(QingApi.getGroup(alice, gid).isOk());

        QingApp.setSession(alice);
        detail = host.launch(GroupDetailActivity.class, GroupDetailActivity.createIntent(host.app(), gid));
        // For the creator, the same view is labelled "Dissolve group".
        assertTrue(AppHost.visibleTexts(detail).contains("Dissolve group"));
        detail.findViewById(R.id.tv_quit_group).performClick();
        host.settle();
        Ui.press(Ui.dialog(detail, "quitGroupDialog"), R.id.button1);
        host.settle();
        assertTrue(detail.isFinishing());
        // Dissolving deletes the group itself, so even its creator gets "GroupNotExist".
        assertEquals("GroupNotExist", QingApi.getGroup(alice, gid).result);
    }
}
