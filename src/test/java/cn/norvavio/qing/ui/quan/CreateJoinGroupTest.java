/*
 * Drives the group creation and join screens through the app host against the test server, and
 * checks each screen outcome against what QingApi reports on that server. Tests share the host,
 * server and session from AppTestBase. Calling login makes that user the session that later
 * QingApi calls use. Each tap or click is followed by host.settle() before the next check.
 */
package cn.norvavio.qing.ui.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.sync.model.CheckedUrl;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.Ui;
import cn.norvavio.qing.ui.appproxy.AppProxy;
import cn.norvavio.qing.ui.login.LoginActivity;
import cn.norvavio.qing.ui.main.MainActivity;

import java.util.List;

import org.junit.Test;

public class CreateJoinGroupTest extends AppTestBase {

    /**
     * Launches the main screen, taps its create-group menu item and returns the screen that opens,
     * failing unless it is CreateGroupActivity. Each caller logs in first.
     */
    private Activity openCreateGroup() {
        Activity main = host.launch(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(R.id.action_create_group);
        host.settle();
        assertTrue(host.current() instanceof CreateGroupActivity);
        return host.current();
    }

    @Test
    public void createGroupThenShareItsInviteLinkAndGoToIt() throws Exception {
        login("alice");
        Activity create = openCreateGroup();
        ((EditText) create.findViewById(R.id.edit_name)).setText("crew");
        Ui.click(create, "Create");
        host.settle();
        // The server's list is the source of truth: one Create adds exactly one group, with the
        // typed name and type "normal" because no type row was tapped.
        List<?> groups = (List<?>) QingApi.listGroups(session).data;
        assertEquals(1, groups.size());
        GroupInfo group = (GroupInfo) groups.get(0);
        assertEquals("crew", group.name);
        assertEquals("normal", group.groupType);

        Activity finish = host.current();
        assertTrue(finish instanceof CreateGroupFinishActivity);
        finish.findViewById(R.id.finish_share).performClick();
        host.settle();
        Ui.pick(Ui.dialog(finish, "share_dialog"), 1); // share with another app
        host.settle();
        // The join link is read from the server after sharing, and the shared text must hold both
        // its URL and its check code.
        CheckedUrl link = (CheckedUrl) QingApi.getGroupJoinUrl(session, group.groupId).data;
        // The first intent that left the app carries the actual share intent under EXTRA_INTENT,
        // as a chooser intent does.
        Intent shared = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the assertion message, so a failure shows what was sent.
        assertTrue(text, text.contains(link.url) && text.contains(link.checkCode));

        Ui.click(finish, "Go to the group");
        host.settle();
        assertTrue(host.current() instanceof QuanZiActivity);
        assertEquals("crew", ((QuanZiActivity) host.current()).getSupportActionBar().getTitle());
    }

    @Test
    public void paidTypesWarnAnUnpaidUser() throws Exception {
        login("alice");
        Activity create = openCreateGroup();
        ((EditText) create.findViewById(R.id.edit_name)).setText("crew");
        ((ViewGroup) create.findViewById(R.id.type_list)).getChildAt(1).performClick(); // team
        // The second row of type_list is selected before Create, so the request is for a paid
        // type.
        Ui.click(create, "Create");
        host.settle();
        // An unpaid user gets the warning instead of a group, and the server's list stays empty.
        assertTrue(create.findViewById(R.id.layoutWarning).isShown());
        assertTrue(((List<?>) QingApi.listGroups(session).data).isEmpty());

        TextView warning = (TextView) create.findViewById(R.id.layoutWarningTextView);
        Spanned text = (Spanned) warning.getText();
        // Calling the first clickable span's onClick stands for tapping the link inside the
        // warning text.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(warning); // its link
        host.settle();
        // The link leaves the app as a VIEW intent whose data is the url_create_group_login
        // string.
        Intent browser = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(create.getString(R.string.url_create_group_login), browser.getDataString());
    }

    @Test
    public void aCreateThatCannotReachTheServerShowsTheFormAgain() throws Exception {
        login("alice");
        Activity create = openCreateGroup();
        ((EditText) create.findViewById(R.id.edit_name)).setText("crew");
        // With the server stopped, Create cannot succeed, and the screen must return to its form
        // rather than stay on a progress state.
        server.stop();
        Ui.click(create, "Create");
        host.settle();
        assertTrue(create.findViewById(R.id.form).isShown());
    }

    @Test
    public void joinByLinkWithItsCode() throws Exception {
        // The group and its link are made through the API, so only the join path goes through
        // screens.
        Session alice = login("alice");
        GroupInfo group = (GroupInfo) QingApi.createGroup(alice, "crew", "normal").data;
        CheckedUrl link = (CheckedUrl) QingApi.getGroupJoinUrl(alice, group.groupId).data;
        // A VIEW intent for the link URL stands for opening the link from outside the app, and
        // AppProxy receives it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link.url));

        QingApp.setSession(null); // no session: login comes first
        host.launch(AppProxy.class, view);
        assertTrue(host.current() instanceof LoginActivity);

        // Logging in as bob makes him the session, and the same intent now reaches the join
        // screen, which shows the group's name.
        Session bob = login("bob");
        host.launch(AppProxy.class, view);
        Activity join = host.current();
        assertTrue(join instanceof JoinGroupActivity);
        assertTrue(AppHost.visibleTexts(join).contains("crew"));
        EditText code = (EditText) join.findViewById(R.id.text_chkcode);
        code.setText("wrong");
        join.findViewById(R.id.action_button).performClick();
        host.settle();
        // A wrong code does not join: bob still cannot read the group.
        assertFalse(QingApi.getGroup(bob, group.groupId).isOk());

        code.setText(link.checkCode);
        join.findViewById(R.id.action_button).performClick();
        host.settle();
        // The link's real check code makes bob a member, and the same button then opens the group.
        assertTrue(QingApi.getGroup(bob, group.groupId).isOk());
        join.findViewById(R.id.action_button).performClick(); // now "open the group"
        host.settle();
        assertTrue(host.current() instanceof QuanZiActivity);
        assertEquals("crew", ((QuanZiActivity) host.current()).getSupportActionBar().getTitle());
    }
}
