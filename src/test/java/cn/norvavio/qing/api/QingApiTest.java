package cn.norvavio.qing.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.c.model.CloudFileRef;
import cn.norvavio.qing.eventbus.BaseEvent;
import cn.norvavio.qing.eventbus.EventBus;
import cn.norvavio.qing.eventbus.Subscriber;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.journal.InviteLink;
import cn.norvavio.qing.sync.model.ActivityEntry;
import cn.norvavio.qing.sync.model.BatchResult;
import cn.norvavio.qing.sync.model.CheckedUrl;
import cn.norvavio.qing.sync.model.Comment;
import cn.norvavio.qing.sync.model.CreationInfo;
import cn.norvavio.qing.sync.model.DownloadTask;
import cn.norvavio.qing.sync.model.FailedEntry;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.sync.model.LastRemark;
import cn.norvavio.qing.sync.model.LightlinkInfo;
import cn.norvavio.qing.sync.model.MemberInfo;
import cn.norvavio.qing.sync.model.Note;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The app's QingApi against the running server stand-in, one method per endpoint group. */
public class QingApiTest extends AppTestBase {

    /**
     * The cast is unchecked, so the payload takes the type the caller assigns it to, and a wrong
     * target type fails as a ClassCastException at the call site rather than here.
     */
    @SuppressWarnings("unchecked")
    private static <T> T data(ApiResult result) {
        assertTrue(result.result + ": " + result.msg, result.isOk());
        return (T) result.data;
    }

    /** alice's group "team" with bob joined through its invite code. */
    private GroupInfo sharedGroup(Session alice, Session bob) throws Exception {
        GroupInfo team = data(QingApi.createGroup(alice, "team", "normal"));
        // bob joins with the check code from alice's invite, so both sessions see the same group
        // in the tests that need two members.
        CheckedUrl invite = data(QingApi.getGroupJoinUrl(alice, team.id));
        data(QingApi.joinGroupWithCode(bob, team.id, invite.checkCode));
        return team;
    }

    private Session user(String nickname) throws Exception {
        // Unlike login, nothing is stored in the app, so the app's own session stays alice's.
        return Session.fromJson(new JSONObject(server.createUser(nickname)));
    }

    @Test
    public void groups() throws Exception {
        Session alice = login("alice");
        GroupInfo team = data(QingApi.createGroup(alice, "team", "normal"));
        assertEquals("team", team.name);
        // A group of type "team" is refused with "userUnpaid", so only the one "normal" group
        // counts towards the usedCount of 1 checked below.
        assertEquals("userUnpaid", QingApi.createGroup(alice, "big", "team").result);

        data(QingApi.renameGroup(alice, team.id, "crew"));
        List<GroupInfo> groups = data(QingApi.listGroups(alice));
        assertEquals(1, groups.size());
        assertEquals("crew", groups.get(0).groupName);
        assertEquals("crew", ((GroupInfo) data(QingApi.getGroup(alice, team.groupId))).name);
        assertEquals("alice", ((GroupInfo) data(QingApi.getPrivateGroup(alice))).name);
        List<CreationInfo> infos = data(QingApi.getGroupCreationInfos(alice));
        assertEquals("normal", infos.get(0).id);
        assertEquals(1, infos.get(0).usedCount);

        data(QingApi.deleteGroup(alice, team.id));
        assertEquals("GroupNotExist", QingApi.getGroup(alice, team.id).result);
        assertTrue(((List<?>) data(QingApi.listGroups(alice))).isEmpty());
    }

    @Test
    public void filesAndFolders() throws Exception {
        Session alice = login("alice");
        Session bob = user("bob");
        String group = sharedGroup(alice, bob).id;
        FileItem dir = data(QingApi.createFolder(alice, group, "0", "docs"));
        assertTrue(dir.isFolder());
        // A second folder of the same name fails with "fileNameConflict" but still returns the
        // existing folder, whose fileId matches the first.
        ApiResult again = QingApi.createFolder(alice, group, "0", "docs");
        assertEquals("fileNameConflict", again.result);
        assertEquals(dir.fileId, ((FileItem) again.data).fileId);

        FileItem file = data(QingApi.createEmptyFile(alice, group, dir.id, "a.txt"));
        assertEquals("a.txt", file.name);
        // A duplicate empty file gives a different code, "nameRepeat".
        assertEquals("nameRepeat", QingApi.createEmptyFile(alice, group, dir.id, "a.txt").result);
        assertEquals("renamed to b.txt", data(QingApi.renameFile(alice, file.id, "b.txt")));
        // bob, a member through the invite, can read the metadata of alice's file and sees the
        // rename.
        assertEquals("b.txt", ((FileItem) data(QingApi.getFileMetadata(bob, file.id))).name);

        // "rootall" lists the group's top level only: docs, while b.txt inside it is not counted.
        List<FileItem> root = data(QingApi.listGroupFiles(bob, group, "rootall", 0L, 1000L, "fname", "asc"));
        assertEquals(1, root.size());
        assertEquals("docs", root.get(0).name);
        List<FileItem> inDir = data(QingApi.listFolder(bob, dir.id, "all", 0L, 1000L, "fname", "asc"));
        assertEquals("b.txt", inDir.get(0).fileName);
        List<DownloadTask> versions = data(QingApi.getHistoryRecord(bob, file.id));
        assertEquals("0", versions.get(0).historyId);
        assertEquals(file.fileId, versions.get(0).fileId);

        // bob may read but not delete alice's file: the batch result names the file and its error
        // code in failList.
        ApiResult denied = QingApi.deleteFiles(bob, new String[] {file.id}, group, group, new String[] {"0"});
        assertEquals("PermissionDenied", denied.result);
        FailedEntry failed = (FailedEntry) ((BatchResult) denied.data).failList.get(0);
        assertEquals(file.id, failed.fileId);
        assertEquals("PermissionDenied", failed.errorCode);
        // Deleting the folder takes the file inside with it, so the file's metadata afterwards
        // reports "fileNotExists".
        BatchResult deleted = data(QingApi.deleteFile(alice, dir.id));
        assertTrue(deleted.failList.isEmpty());
        assertEquals("fileNotExists", QingApi.getFileMetadata(alice, file.id).result);
    }

    @Test
    public void notesAndRemarks() throws Exception {
        Session alice = login("alice");
        String group = ((GroupInfo) data(QingApi.getPrivateGroup(alice))).id;
        Note note = data(QingApi.createNote(alice, group, "title", "hello"));
        assertEquals("hello", note.content);
        List<ActivityEntry> cards = data(QingApi.listGroupCards(alice, group, null, 0, 30L));
        ActivityEntry card = cards.get(0);
        assertEquals(note.id, card.note.id);

        LastRemark first = data(QingApi.addRemark(alice, card.id, "0", "nice"));
        // Parent "0" makes a top-level remark; passing first.id makes this one a reply to it.
        LastRemark reply = data(QingApi.addRemark(alice, card.id, first.id, "thanks"));
        // Reading "down" from the reply's id with a limit of 10 returns only the earlier remark,
        // not the reply itself.
        List<LastRemark> remarks = data(QingApi.listCardRemarks(alice, card.id, "down", reply.id, 10L));
        assertEquals(1, remarks.size());
        assertEquals("nice", remarks.get(0).content);
        assertEquals("alice", remarks.get(0).creator.name);
        // The card's lastRemark is the newest one, the reply.
        ActivityEntry fetched = data(QingApi.getCard(alice, card.id, null));
        assertEquals("thanks", fetched.lastRemark.content);

        assertEquals("note deleted", data(QingApi.deleteNote(alice, note.id)));
        // Deleting the note also removes its card from the group's card list.
        assertTrue(((List<?>) data(QingApi.listGroupCards(alice, group, null, 0, 30L))).isEmpty());
    }

    @Test
    public void members() throws Exception {
        Session alice = login("alice");
        Session bob = user("bob");
        GroupInfo team = sharedGroup(alice, bob);
        String bobId = bob.getUser().userId;
        List<MemberInfo> members = data(QingApi.listGroupMembers(alice, team.id, null));
        assertEquals(2, members.size());
        // The creator comes first in the member list.
        assertEquals("creator", members.get(0).memberType);

        data(QingApi.setMemberRole(alice, team.id, bobId, "admin"));
        assertEquals("admin", ((MemberInfo) data(QingApi.getGroupMember(alice, team.id, bobId))).role);
        // After removal bob's own getGroup answers "NotGroupMember", and alice as creator cannot
        // quit, getting "PermissionDenied".
        data(QingApi.removeGroupMember(alice, team.id, bobId));
        assertEquals("NotGroupMember", QingApi.getGroup(bob, team.id).result);
        assertEquals("PermissionDenied", QingApi.quitGroup(alice, team.id).result);
    }

    @Test
    public void joinLinks() throws Exception {
        Session alice = login("alice");
        Session bob = user("bob");
        GroupInfo team = data(QingApi.createGroup(alice, "team", "normal"));
        CheckedUrl invite = data(QingApi.getGroupJoinUrl(alice, team.id));
        // The invite URL parses back to a link id equal to the group's id.
        assertEquals(team.id, InviteLink.parse(invite.url).getLinkId());

        // joinGroup returns the group's info; bob still joins through the code below, which
        // succeeds, so the code join after it reports "GroupMemberExist".
        assertEquals("team", ((GroupInfo) data(QingApi.joinGroup(bob, team.id))).name);
        // A wrong code is refused with "checodeError", as that code is spelled by the server.
        assertEquals("checodeError", QingApi.joinGroupWithCode(bob, team.id, "wrong").result);
        data(QingApi.joinGroupWithCode(bob, team.id, invite.checkCode));
        assertEquals("GroupMemberExist", QingApi.joinGroupWithCode(bob, team.id, invite.checkCode).result);
        data(QingApi.quitGroup(bob, team.id));
        assertTrue(((List<?>) data(QingApi.listGroups(bob))).isEmpty());
    }

    @Test
    public void lightLinks() throws Exception {
        Session alice = login("alice");
        Session bob = user("bob");
        String group = ((GroupInfo) data(QingApi.getPrivateGroup(alice))).id;
        FileItem file = data(QingApi.createEmptyFile(alice, group, "0", "a.txt"));
        LightlinkInfo link = data(QingApi.updateLink(alice, file.id, true));
        assertEquals("a.txt", link.fileName);
        assertEquals(link.sid, InviteLink.parse(link.url).getLinkId());
        // Asking again for the same file's link fails with "lightLinkExist" and returns the
        // existing link with the same sid.
        ApiResult exists = QingApi.updateLink(alice, file.id, true);
        assertEquals("lightLinkExist", exists.result);
        assertEquals(link.sid, ((LightlinkInfo) exists.data).sid);
        // The returned code is the one bob passes to joinLink below.
        String code = data(QingApi.refreshLinkCode(alice, link.sid, false));

        // A wrong code is refused but still returns the link's info, so the file name is readable
        // before joining.
        ApiResult wrong = QingApi.addLinkMember(bob, link.sid, "nope");
        assertEquals("lightlinkChkcodeWrong", wrong.result);
        assertEquals("a.txt", ((LightlinkInfo) wrong.data).fileName);
        assertEquals("received", ((LightlinkInfo) data(QingApi.joinLink(bob, link.sid, code))).status);
        // The joined link shows up in bob's "received" list under alice's shareId.
        List<LightlinkInfo> received = data(QingApi.listLinks(bob, 0L, 10L, "received", "ctime", "desc"));
        assertEquals(link.shareId, received.get(0).shareId);
        assertEquals(file.id, ((LightlinkInfo) data(QingApi.getLink(bob, link.sid))).fileId);

        data(QingApi.removeLink(alice, link.sid));
        // Once alice removes the link, bob's lookup by sid reports "lightLinkNotExist".
        assertEquals("lightLinkNotExist", QingApi.getLinkInfo(bob, link.sid).result);
    }

    @Test
    public void messages() throws Exception {
        Session alice = login("alice");
        Session bob = user("bob");
        GroupInfo team = sharedGroup(alice, bob);
        data(QingApi.createNote(alice, team.id, "plan", "the plan"));
        ActivityEntry card = ((List<ActivityEntry>) data(QingApi.listGroupCards(bob, team.id, null, 0, 30L))).get(0);
        data(QingApi.addRemark(bob, card.id, "0", "@alice ok"));

        // bob's remark, which mentions @alice, shows in alice's received messages with bob as
        // creator, the group's name and the card's note title.
        List<Comment> received = data(QingApi.listReceivedMessages(alice, null, null, "40"));
        assertEquals(1, received.size());
        assertEquals("bob", received.get(0).creator.name);
        assertEquals("team", received.get(0).groupName);
        assertEquals("plan", received.get(0).card.note.title);
        // Reading "down" from that message's id finds nothing sent before it, while the list with
        // no cursor holds bob's remark.
        List<Comment> sent = data(QingApi.listSentMessages(bob, "down", received.get(0).id, "40"));
        assertTrue(sent.isEmpty());
        assertEquals("@alice ok", ((List<Comment>) data(QingApi.listSentMessages(bob, null, null, "40"))).get(0).content);
    }

    @Test
    public void badSignatureIsAnInvalidSession() throws Exception {
        JSONObject reply = new JSONObject(server.createUser("alice"));
        // The user stays the same but the secret key is replaced, so requests signed with it fail
        // the server's check, as the asserts below show.
        final Session forged = Session.fromJson(reply.put("secretkey", "0000"));
        final List<BaseEvent> events = new ArrayList<BaseEvent>();
        Subscriber subscriber = new Subscriber() {
            @Override
            public void onEvent(BaseEvent event) {
                // Counts only events whose file equals the forged session's key pair, so events
                // raised for other sessions are ignored.
                if (forged.getKeyPair().equals(((CloudFileRef) event).getFile())) {
                    events.add(event);
                }
            }
        };
        // Registered before the call so that the event it raises is seen, and unregistered in
        // finally so the subscriber does not outlive the test on the shared default bus.
        EventBus.getDefault().register(CloudFileRef.class, subscriber);
        try {
            ApiResult result = QingApi.listGroups(forged);
            // Settling idles the main looper and waits for quiet, so an event posted to it is
            // delivered before the count is checked.
            host.settle();
            assertEquals(401, result.code);
            assertEquals("InvalidSignature", result.result);
            // The single rejected listGroups call yields exactly one such event.
            assertEquals(1, events.size());
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
