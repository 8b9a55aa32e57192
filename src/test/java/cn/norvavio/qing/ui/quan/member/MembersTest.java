/*
 * Tests member management on a group's members tab. The creator changes a member's role, removes a
 * member after a confirmation and shares the invite link, while a plain member sees no invite
 * entry and gets no manage dialog. The @Before builds alice's group with bob and carol joined by
 * the check code. openMembers must run before manage or any check on list, since it sets quan and
 * list.
 */
package cn.norvavio.qing.ui.quan.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.sync.model.CheckedUrl;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.sync.model.MemberInfo;
import cn.norvavio.qing.ui.Ui;
import cn.norvavio.qing.ui.quan.QuanZiActivity;

import org.junit.Before;
import org.junit.Test;

public class MembersTest extends AppTestBase {

    private Session alice;
    private Session bob;
    private Session carol;
    private GroupInfo group;
    private CheckedUrl link;
    private QuanZiActivity quan;
    private MemberListView list;

    @Before
    public void groupOfThree() throws Exception {
        bob = login("bob");
        carol = login("carol");
        // alice logs in last so that she is the current session when the screen opens.
        alice = login("alice");
        group = (GroupInfo) QingApi.createGroup(alice, "crew", "normal").data;
        link = (CheckedUrl) QingApi.getGroupJoinUrl(alice, group.groupId).data;
        // Both join with the same check code from one link.
        QingApi.joinGroupWithCode(bob, group.groupId, link.checkCode);
        QingApi.joinGroupWithCode(carol, group.groupId, link.checkCode);
    }

    /** The group screen on its members tab, as the user opens it. */
    private void openMembers() {
        quan = host.launch(QuanZiActivity.class, QuanZiActivity.createIntent(host.app(), group));
        Ui.click(quan, "Members");
        // The members fragment is found among the activity's fragments. If none matches, list is
        // left unset.
        for (Fragment fragment : quan.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GroupMembersFragment) {
                list = (MemberListView) fragment.getView().findViewById(R.id.member_list_view);
            }
        }
    }

    private String role(Session user) throws Exception {
        // The role is always read as alice, whichever member is asked about.
        return ((MemberInfo) QingApi.getGroupMember(alice, group.groupId, user.getUser().userId).data).role;
    }

    /**
     * Long-presses the row showing member, then picks the action at that index in the manager
     * dialog. Index 0 toggles between admin and member, and index 1 removes.
     */
    private void manage(String member, int action) {
        Ui.holdRow(list, member);
        host.settle();
        Ui.pick(Ui.dialog(quan, "MemberManagerDialog"), action);
        host.settle();
    }

    @Test
    public void creatorSetsRolesRemovesAMemberAndSharesTheInviteLink() throws Exception {
        openMembers();
        manage("bob", 0); // make an admin
        assertEquals("admin", role(bob));
        // The list marks the new admin with an "Admin" label.
        assertTrue(Ui.texts(list).contains("Admin"));
        manage("bob", 0); // back to a member
        assertEquals("member", role(bob));

        manage("carol", 1); // remove, after its confirmation
        // Pressing button1 of the confirmation carries out the removal.
        Ui.press(Ui.dialog(quan, "checkInfoDialog"), R.id.button1);
        host.settle();
        // Once removed, carol can no longer read the group, and her row is gone from the list.
        assertFalse(QingApi.getGroup(carol, group.groupId).isOk());
        assertFalse(Ui.texts(list).contains("carol"));

        Ui.click(list, "Invite members");
        host.settle();
        Ui.pick(Ui.dialog(quan, "ShareDialogFragment"), 0); // send as a message
        host.settle();
        // The first intent that left the app carries the share under EXTRA_INTENT.
        Intent shared = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(link.url) && text.contains(link.checkCode));
    }

    @Test
    public void aPlainMemberManagesNobody() throws Exception {
        // dave logs in, becoming the current session, and joins as a plain member.
        login("dave");
        QingApi.joinGroupWithCode(session, group.groupId, link.checkCode);
        openMembers();
        assertFalse(Ui.texts(list).contains("Invite members"));
        Ui.holdRow(list, "bob");
        host.settle();
        // Holding a row as a plain member opens no manager dialog, so the lookup finds none.
        assertNull(Ui.dialog(quan, "MemberManagerDialog"));
    }
}
