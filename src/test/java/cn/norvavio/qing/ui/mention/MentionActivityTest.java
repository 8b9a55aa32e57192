/*
 * Tests the mention picker in a group of three. Alice creates the group and fetches its join check
 * code, then bob and carol join with their own sessions. Each test reaches the picker the way a
 * user does: from the group screen, through its publish item, to the mention button on the publish
 * screen. The picker's text field and its member list are kept in step both ways. Tapping a member
 * adds or removes "@name ", and typing or deleting text changes which members count as chosen. The
 * helpers read rows through the list's adapter positions and match MemberInfo items by name.
 */
package cn.norvavio.qing.ui.mention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Editable;
import android.view.View;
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
import cn.norvavio.qing.sync.model.MemberInfo;
import cn.norvavio.qing.ui.quan.QuanZiActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class MentionActivityTest extends AppTestBase {

    /**
     * Recreated before every test by groupOfThree, so each test starts with a fresh group of the
     * same three members.
     */
    private GroupInfo group;
    /**
     * The check code from the group's join URL, which join reuses for every member added.
     */
    private String chkcode;

    @Before
    public void groupOfThree() throws Exception {
        login("alice");
        group = (GroupInfo) QingApi.createGroup(session, "team", "normal").data;
        chkcode = ((CheckedUrl) QingApi.getGroupJoinUrl(session, group.id).data).checkCode;
        join("bob");
        join("carol");
    }

    @Test
    public void confirmReturnsTheChosenMembersAsMentions() {
        MentionActivity picker = openPicker();
        // The members come in the order alice, bob, carol, and that exact order is asserted.
        assertEquals(Arrays.asList("alice", "bob", "carol"), names(picker));
        assertTrue(AppHost.visibleTexts(picker).containsAll(
                Arrays.asList(picker.getString(R.string.all_members), "alice", "bob")));

        tapMember(picker, "bob");
        tapMember(picker, "carol");
        // Each tap appends "@name" followed by a space, in the order the members were tapped.
        assertEquals("@bob @carol ", text(picker));
        picker.findViewById(R.id.allMemeber).performClick();
        // The all-members row adds its label as a mention in the same "@label " form; the second
        // click below removes it again.
        assertEquals("@bob @carol @" + picker.getString(R.string.all_members) + " ", text(picker));
        picker.findViewById(R.id.allMemeber).performClick();
        tapMember(picker, "alice");
        // Tapping alice twice adds her and then removes her, leaving the earlier choice unchanged.
        tapMember(picker, "alice");
        assertEquals("@bob @carol ", text(picker));

        picker.findViewById(R.id.confirmBtn).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(18, shadowOf(picker).getResultCode());
        // The picker returns the mention text itself, under the extra "key_for_member_text",
        // rather than a list of members.
        assertEquals("@bob @carol ", shadowOf(picker).getResultIntent()
                .getCharSequenceExtra("key_for_member_text").toString());
    }

    @Test
    public void typingAndDeletingRebuildTheChoice() {
        MentionActivity picker = openPicker();
        EditText field = (EditText) picker.findViewById(R.id.mentionText);

        // A typed name counts as chosen: tapping that member now drops it.
        field.getText().append("@bob ");
        // "@bob " was typed, not picked, yet the picker treats bob as chosen, so this tap removes
        // him and the field ends up empty.
        tapMember(picker, "bob");
        assertEquals("", text(picker));

        // Deleting a letter of a chosen name drops the whole name.
        tapMember(picker, "bob");
        tapMember(picker, "carol");
        Editable editable = field.getText();
        // The text is "@bob @carol " (12 characters). The first delete removes the trailing space,
        // and the second removes the "l" of "@carol".
        editable.delete(editable.length() - 1, editable.length());
        editable.delete(editable.length() - 1, editable.length());
        // Cutting into "@carol" drops the whole mention, so only "@bob " remains.
        assertEquals("@bob ", text(picker));
        // carol is no longer chosen, so tapping her adds her again at the end.
        tapMember(picker, "carol");
        assertEquals("@bob @carol ", text(picker));
    }

    @Test
    public void failedLoadListsNobodyUntilRefresh() throws Exception {
        // Stores an address where no server answers, so the member load fails.
        QingApp.getInstance().saveLoginName("http://127.0.0.1:9");
        MentionActivity picker = openPicker();
        assertFalse(AppHost.visibleTexts(picker).contains("bob"));
        // With no members loaded, the all-members row is hidden as well as the member rows.
        assertEquals(View.GONE, picker.findViewById(R.id.allMemeber).getVisibility());

        QingApp.getInstance().saveLoginName(server.getBaseUrl());
        // After the test server is stored again, the refresh menu item reloads the members without
        // reopening the picker.
        shadowOf(picker).clickMenuItem(R.id.action_refresh);
        host.settle();
        assertTrue(AppHost.visibleTexts(picker).contains("bob"));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.allMemeber).getVisibility());
    }

    /** The group screen, its toolbar's publish item, then the publish screen's mention button. */
    private MentionActivity openPicker() {
        // Launches the group screen directly with its intent for the test's group.
        QuanZiActivity groupScreen = host.launch(QuanZiActivity.class,
                QuanZiActivity.createIntent(host.app(), group));
        // The publish item is found by its view tag "new_topic" anywhere in the window.
        groupScreen.getWindow().getDecorView().findViewWithTag("new_topic").performClick();
        host.settle();
        host.current().findViewById(R.id.btn_mention_friend).performClick();
        host.settle();
        return (MentionActivity) host.current();
    }

    private void join(String nickname) throws Exception {
        // server.createUser returns the new user's JSON, which becomes a session for calls made as
        // that user.
        Session user = Session.fromJson(new JSONObject(server.createUser(nickname)));
        QingApi.joinGroupWithCode(user, group.id, chkcode);
    }

    /**
     * Scans every adapter position, headers included, for a MemberInfo with the given name, and
     * clicks it with a null view. If no row matches, it throws, so a missing member fails the test
     * instead of doing nothing.
     */
    private static void tapMember(MentionActivity picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.mention_list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MemberInfo && name.equals(((MemberInfo) item).name)) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    /**
     * Returns member names in adapter order, skipping any item that is not a MemberInfo.
     */
    private static List<String> names(MentionActivity picker) {
        ListView list = (ListView) picker.findViewById(R.id.mention_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MemberInfo) {
                names.add(((MemberInfo) item).name);
            }
        }
        return names;
    }

    /**
     * The picker's text field as a plain string, which is also what the picker returns on confirm.
     */
    private static String text(MentionActivity picker) {
        return ((EditText) picker.findViewById(R.id.mentionText)).getText().toString();
    }
}
