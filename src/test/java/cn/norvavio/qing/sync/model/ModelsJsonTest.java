/*
 * Reads each model type from JSON written with single quotes, then checks which JSON key fills
 * which field. It also checks what a model sets when an optional key is absent. A missing required
 * key must throw JSONException, even for one item of an otherwise good array.
 */
package cn.norvavio.qing.sync.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The models' fromJson on JSON shaped as the server sends it. */
@RunWith(RobolectricTestRunner.class)
public class ModelsJsonTest {

    /**
     * Turns every single quote into a double quote, so no test value can contain an apostrophe.
     */
    private static JSONObject json(String text) throws JSONException {
        return new JSONObject(text.replace('\'', '"'));
    }

    /**
     * Has no storid or remark count, so the file tests see the defaults used when those keys are
     * absent.
     */
    private static final String FILE = "{'fsha':'ab','ctime':1,'parent':'0','fsize':12,'fver':3,'userid':'u1',"
            + "'ftype':'file','fname':'a.txt','mtime':2,'groupid':'g1','fileid':'f1'}";

    @Test
    public void filesAndVersions() throws Exception {
        FileItem file = FileItem.fromJson(json(FILE));
        assertEquals("f1", file.id);
        // The JSON key fver fills taskId, and groupid fills scope.
        assertEquals(3, file.taskId);
        assertEquals("g1", file.scope);
        // Absent keys give an empty storId and a zero remark count instead of an error.
        assertEquals("", file.storId);
        assertEquals(0, file.remarkCount);
        assertFalse(file.isFolder());
        assertTrue(FileItem.fromJson(json(FILE).put("ftype", "folder")).isFolder());

        DownloadTask version = DownloadTask.fromJson(json("{'id':'0','fileid':'f1','groupid':'g1','userid':'u1',"
                + "'fsize':12,'mtime':2,'reason':0,'storid':'s1','user_nickname':'Ann','user_pic':'p',"
                + "'isfirst':1,'fsha':'ab','fver':1,'fname':'a.txt'}"));
        assertEquals("0", version.historyId);
        // isfirst is 1 here, and modified comes back false. storid fills fileKey.
        assertFalse(version.modified);
        assertEquals("a.txt", version.fileName);
        assertEquals("s1", version.fileKey);
    }

    @Test
    public void groupsMembersAndCreationInfos() throws Exception {
        GroupInfo group = GroupInfo.fromJson(json("{'status':'normal','groupid':'g1','name':'team','creator':'u1',"
                + "'ctime':1,'mtime':2,'price':0,'group_type':'normal','creator_nickname':'Ann','utime':3,"
                + "'member_count':2,'file_count':4,'note_count':5,'leftday':0}"));
        assertEquals("g1", group.id);
        assertEquals("team", group.groupName);
        // group_type fills planType, note_count fills docCount, and the absent warning key gives
        // an empty string.
        assertEquals("normal", group.planType);
        assertEquals(5, group.docCount);
        assertEquals("", group.warningMessage);

        MemberInfo member = MemberInfo.fromJson(json("{'userid':'u2','nickname':'Bob','role':'admin','pic':'p2'}"));
        assertEquals("Bob", member.nickname);
        // role fills memberType and pic fills userFace.
        assertEquals("admin", member.memberType);
        assertEquals("p2", member.userFace);

        // listFromJson reads each element of the array. The single element gives id "team" and
        // used count 1.
        List<CreationInfo> infos = CreationInfo.listFromJson(new JSONArray().put(json("{'id':'team','type':'team',"
                + "'quota':'30','limit_count':10,'used_count':1,'content_count':100,'content_limit':10240}")));
        assertEquals("team", infos.get(0).id);
        assertEquals(1, infos.get(0).usedCount);
    }

    @Test
    public void linksNotesAuthorsAndFailures() throws Exception {
        LightlinkInfo link = LightlinkInfo.fromJson(json("{'sid':'s1','url':'http://links.example/l/s1',"
                + "'creator':'u1','creator_nickname':'Ann','ctime':1,'expire_time':0,'permission':'read',"
                + "'ranges':'anyone','clicks':2,'fname':'a.txt','fileid':'f1','chkcode':'','groupid':'g1',"
                + "'status':'received','fsize':12,'ftype':0,'fver':3,'mtime':2,'userid':'u1'}"));
        assertEquals("s1", link.shareId);
        // ctime fills time as a Long, and creator_nickname fills info.
        assertEquals(Long.valueOf(1), link.time);
        assertEquals("Ann", link.info);

        Note note = Note.fromJson(json("{'id':'n1','content':'hello','ctime':1,'summary':'hello','title':'t'}"));
        assertEquals("hello", note.content);
        assertEquals("Ann", Author.fromJson(json("{'nickname':'Ann','pic':'p'}")).name);
        FailedEntry failed = FailedEntry.fromJson(json("{'fileid':'f1','result':'PermissionDenied','msg':'no'}"));
        // The server's result and msg keys fill errorCode and msg.
        assertEquals("PermissionDenied", failed.errorCode);
        assertEquals("no", failed.msg);
    }

    @Test
    public void aMissingRequiredKeyFailsTheWholeList() throws Exception {
        JSONObject noName = json(FILE);
        noName.remove("fname");
        try {
            // The first element is valid, but the missing fname in the second makes the whole
            // array read throw.
            FileItem.fromJsonArray(new JSONArray().put(json(FILE)).put(noName));
            fail("a file without fname was read");
        } catch (JSONException expected) {
        }
        try {
            // role is required: a member without it throws.
            MemberInfo.fromJson(json("{'userid':'u2','nickname':'Bob','pic':'p2'}"));
            fail("a member without role was read");
        } catch (JSONException expected) {
        }
    }
}
