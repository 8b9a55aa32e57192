/*
 * Stand-in for the app's server (test and development use only): the state it keeps in memory
 * (users and their keys, groups and personal spaces, members and roles, folders, files and their
 * versions, cards, notes, remarks, messages, light links) and what each /api endpoint does to it.
 * Every method runs under the Store's lock; StubServer does the HTTP and signature side.
 */
package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps users, access keys, groups with their role maps, files and folders with their version
 * lists, cards, notes, remarks, messages and light links in memory. Each synchronized endpoint
 * method takes a Call and checks access through group, memberGroup, readable or mayModify. It then
 * returns a map built with Json.obj, or throws an ApiError carrying the result code. Numeric ids
 * all come from one counter that starts past 10000, so a later id is larger; the id-based paging
 * of remarks and messages depends on this. Deleting a group, file or note only sets deleted flags,
 * and markDeleted passes them on to cards, links and a folder's children.
 */
final class Store {

    // ------------------------------------------------------------------ plumbing

    /** A reply whose result is not "ok"; payload keys go beside result and msg. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String result;
        final Map<String, Object> payload;

        ApiError(String result, String msg, Map<String, Object> payload) {
            super(msg);
            this.result = result;
            this.payload = payload;
        }
    }

    static ApiError err(String result, String msg) {
        return new ApiError(result, msg, null);
    }

    static ApiError err(String result, String msg, Map<String, Object> payload) {
        return new ApiError(result, msg, payload);
    }

    /** One signed API request: path wildcards, query, JSON body, the signing user. */
    static final class Call {
        final List<String> args;
        final Map<String, String> query;
        final Map<String, Object> body;
        final User user;
        final String accessId;
        final String base;

        Call(List<String> args, Map<String, String> query, Map<String, Object> body, User user,
             String accessId, String base) {
            this.args = args;
            this.query = query;
            this.body = body;
            this.user = user;
            this.accessId = accessId;
            this.base = base;
        }

        String arg(int i) {
            return args.get(i);
        }

        String q(String key) {
            return query.get(key);
        }

        long qLong(String key, long dflt) {
            String v = query.get(key);
            if (v == null || v.isEmpty()) {
                return dflt;
            }
            try {
                return Long.parseLong(v);
            } catch (NumberFormatException e) {
                throw err("InvalidArgument", key + " is not a number");
            }
        }

        String b(String key) {
            return Json.str(body, key);
        }

        /** A body string that must be present and not blank. */
        String need(String key) {
            String v = b(key);
            if (v == null || v.trim().isEmpty()) {
                throw err("InvalidArgument", key + " is required");
            }
            return v;
        }
    }

    static final class User {
        final String id;
        final String nickname;
        final long regtime;
        long lastLogin;
        long lastCharge;
        String privateGroupId;

        User(String id, String nickname, long regtime) {
            this.id = id;
            this.nickname = nickname;
            this.regtime = regtime;
        }
    }

    static final class Group {
        final String id;
        String name;
        final String type;
        final String creatorId;
        final boolean personal;
        final long ctime;
        long mtime;
        long utime;
        long lastCardTime;
        final String chkcode = Crypto.randomCode(6);
        boolean deleted;
        final LinkedHashMap<String, String> roles = new LinkedHashMap<String, String>();

        Group(String id, String name, String type, String creatorId, boolean personal, long now) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.creatorId = creatorId;
            this.personal = personal;
            this.ctime = now;
            this.mtime = now;
            this.utime = now;
            roles.put(creatorId, "creator");
        }
    }

    /** A file or folder. Files have one Version per content change, the last being current. */
    static final class Item {
        final String id;
        final String groupId;
        final String parentId;
        String name;
        final String creatorId;
        final boolean folder;
        final long ctime;
        long mtime;
        boolean deleted;
        final List<Version> versions = new ArrayList<Version>();
        Card card;

        Item(String id, String groupId, String parentId, String name, String creatorId, boolean folder, long now) {
            this.id = id;
            this.groupId = groupId;
            this.parentId = parentId;
            this.name = name;
            this.creatorId = creatorId;
            this.folder = folder;
            this.ctime = now;
            this.mtime = now;
        }

        Version current() {
            return versions.isEmpty() ? null : versions.get(versions.size() - 1);
        }
    }

    static final class Version {
        final String historyId;
        final long fver;
        final String userId;
        final BlockStore.Stored body;
        final long mtime;
        final long reason; // 0 = created, 1 = new content

        Version(String historyId, long fver, String userId, BlockStore.Stored body, long mtime, long reason) {
            this.historyId = historyId;
            this.fver = fver;
            this.userId = userId;
            this.body = body;
            this.mtime = mtime;
            this.reason = reason;
        }
    }

    /** An entry of a group's activity feed: one per file ("file") and one per note ("note"). */
    static final class Card {
        final String id;
        final String groupId;
        final String ctype;
        final String targetId;
        final String creatorId;
        String editorId;
        String detail;
        long mtime;
        boolean deleted;
        final List<Remark> remarks = new ArrayList<Remark>();

        Card(String id, String groupId, String ctype, String targetId, String creatorId, String detail, long mtime) {
            this.id = id;
            this.groupId = groupId;
            this.ctype = ctype;
            this.targetId = targetId;
            this.creatorId = creatorId;
            this.editorId = creatorId;
            this.detail = detail;
            this.mtime = mtime;
        }
    }

    static final class Remark {
        final String id;
        final String cardId;
        final String parentId;
        final String userId;
        final String content;
        final long ctime;

        Remark(String id, String cardId, String parentId, String userId, String content, long ctime) {
            this.id = id;
            this.cardId = cardId;
            this.parentId = parentId;
            this.userId = userId;
            this.content = content;
            this.ctime = ctime;
        }
    }

    static final class Note {
        final String id;
        final String groupId;
        final String title;
        final String content;
        final String creatorId;
        final long ctime;
        boolean deleted;
        Card card;

        Note(String id, String groupId, String title, String content, String creatorId, long ctime) {
            this.id = id;
            this.groupId = groupId;
            this.title = title;
            this.content = content;
            this.creatorId = creatorId;
            this.ctime = ctime;
        }
    }

    /** One entry of a user's received or sent message list; the card is copied at send time. */
    static final class Message {
        final String id;
        final String ownerId;
        final boolean sent;
        final String mtype;
        final String authorId;
        final String content;
        final String groupName;
        final String cardId;
        final String ctype;
        final String targetId;
        final String targetName;
        final long ctime;

        Message(String id, String ownerId, boolean sent, String mtype, String authorId, String content,
                String groupName, Card card, String targetName, long ctime) {
            this.id = id;
            this.ownerId = ownerId;
            this.sent = sent;
            this.mtype = mtype;
            this.authorId = authorId;
            this.content = content;
            this.groupName = groupName;
            this.cardId = card.id;
            this.ctype = card.ctype;
            this.targetId = card.targetId;
            this.targetName = targetName;
            this.ctime = ctime;
        }
    }

    /** A light link to one file; members are the users who received it, with the code they used. */
    static final class Link {
        final long seq;
        final String sid;
        final String fileId;
        final String creatorId;
        final long ctime;
        String chkcode;
        long clicks;
        boolean deleted;
        final LinkedHashMap<String, String> members = new LinkedHashMap<String, String>();

        Link(long seq, String sid, String fileId, String creatorId, long ctime, String chkcode) {
            this.seq = seq;
            this.sid = sid;
            this.fileId = fileId;
            this.creatorId = creatorId;
            this.ctime = ctime;
            this.chkcode = chkcode;
        }
    }

    /** Group types a user may create: type (= id sent back), quota text, price, groups, members, MB. */
    private static final Object[][] TYPES = {
        {"normal", "free", 0L, 3L, 20L, 1024L},
        {"team", "30", 30L, 10L, 100L, 10240L},
        {"advanced", "300", 300L, 10L, 500L, 102400L},
    };
    private static final long PERSONAL_SPACE_MB = 1024L;
    static final String LINK_HOST = "http://links.example"; // the host journal/InviteLink accepts

    final BlockStore blocks;
    private long lastId = 10000;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String[]> keys = new HashMap<String, String[]>(); // accessId -> {userId, secret}
    private final Map<String, String> wpsSids = new HashMap<String, String>();
    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    private final Map<String, Item> items = new LinkedHashMap<String, Item>();
    private final Map<String, Item> itemByHistory = new HashMap<String, Item>();
    private final Map<String, Card> cards = new LinkedHashMap<String, Card>();
    private final Map<String, Note> notes = new HashMap<String, Note>();
    private final List<Message> messages = new ArrayList<Message>();
    private final Map<String, Link> links = new LinkedHashMap<String, Link>();

    Store(BlockStore blocks) {
        this.blocks = blocks;
    }

    private String nextId() {
        return Long.toString(++lastId);
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    // ------------------------------------------------------------------ users and keys

    synchronized Map<String, Object> createUser(String nickname, String base) {
        if (nickname == null || nickname.trim().isEmpty()) {
            throw new IllegalArgumentException("nickname required");
        }
        User u = new User(nextId(), nickname, now());
        users.put(u.id, u);
        Group personal = new Group(nextId(), nickname, "private", u.id, true, now());
        groups.put(personal.id, personal);
        u.privateGroupId = personal.id;
        return newSession(u.id, base);
    }

    /** A new key pair for an existing user, in the login reply's form (Session.fromJson). */
    synchronized Map<String, Object> newSession(String userId, String base) {
        User u = users.get(userId);
        if (u == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        boolean first = u.lastLogin == 0;
        u.lastLogin = now();
        String accessId = Crypto.randomHex(10);
        String secret = Crypto.randomHex(20);
        keys.put(accessId, new String[] {u.id, secret});
        Map<String, Object> user = userJson(u, base);
        user.put("login_first", first ? 1 : 0);
        return Json.obj("result", "ok", "msg", "", "user", user, "accessid", accessId, "secretkey", secret);
    }

    /** {userId, secret} for an access id, or null. */
    synchronized String[] key(String accessId) {
        return keys.get(accessId);
    }

    synchronized User user(String id) {
        return users.get(id);
    }

    synchronized void setPaid(String userId, boolean paid) {
        User u = users.get(userId);
        if (u == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        u.lastCharge = paid ? now() : 0;
    }

    private static String pic(User u, String base) {
        return base + "/avatar/" + u.id + ".png";
    }

    private Map<String, Object> userJson(User u, String base) {
        return Json.obj("thirdid", "", "login_first", 0, "utype", "stub", "activity", 0, "userid", u.id,
                "regtime", u.regtime, "last_charge_time", u.lastCharge, "group_status", "normal",
                "pic", pic(u, base), "nickname", u.nickname, "last_login_time", u.lastLogin, "roamingswitch", 0);
    }

    private Map<String, Object> authorJson(String userId, String base) {
        User u = users.get(userId);
        return Json.obj("nickname", u.nickname, "pic", pic(u, base));
    }

    // DELETE /api/users/logout
    synchronized Map<String, Object> logout(Call c) {
        keys.remove(c.accessId);
        return Json.obj();
    }

    // POST /api/users/auth/sso
    synchronized Map<String, Object> sso(Call c) {
        String sid = Crypto.randomHex(16);
        wpsSids.put(sid, c.user.id);
        return Json.obj("wps_sid", sid);
    }

    // ------------------------------------------------------------------ groups

    private static Object[] typeRow(String type) {
        for (Object[] row : TYPES) {
            if (row[0].equals(type)) {
                return row;
            }
        }
        return null;
    }

    private Group group(String id) {
        Group g = groups.get(id);
        if (g == null || g.deleted) {
            throw err("GroupNotExist", "group " + id + " does not exist");
        }
        return g;
    }

    private Group memberGroup(User u, String id) {
        Group g = group(id);
        if (!g.roles.containsKey(u.id)) {
            throw err("NotGroupMember", "you are not a member of this group");
        }
        return g;
    }

    private static boolean manages(Group g, User u) {
        String role = g.roles.get(u.id);
        return "creator".equals(role) || "admin".equals(role);
    }

    private long spaceLimitBytes(Group g) {
        Object[] row = typeRow(g.type);
        return (row == null ? PERSONAL_SPACE_MB : (Long) row[5]) * 1024L * 1024L;
    }

    private long usedBytes(Group g) {
        long used = 0;
        for (Item it : items.values()) {
            if (!it.deleted && !it.folder && it.groupId.equals(g.id)) {
                used += it.current().body.size;
            }
        }
        return used;
    }

    private Map<String, Object> groupJson(Group g) {
        long files = 0;
        for (Item it : items.values()) {
            if (!it.deleted && !it.folder && it.groupId.equals(g.id)) {
                files++;
            }
        }
        long noteCount = 0;
        for (Note n : notes.values()) {
            if (!n.deleted && n.groupId.equals(g.id)) {
                noteCount++;
            }
        }
        Object[] row = typeRow(g.type);
        long price = row == null ? 0 : (Long) row[2];
        long leftday = price > 0 ? Math.max(0, 365 - (now() - g.ctime) / 86400) : 0;
        // A priced group whose creator is not paid is reported unpaid.
        String status = price > 0 && users.get(g.creatorId).lastCharge == 0 ? "unpaid" : "normal";
        return Json.obj("status", status, "groupid", g.id, "name", g.name, "creator", g.creatorId,
                "ctime", g.ctime, "mtime", g.mtime, "price", price, "group_type", g.type,
                "creator_nickname", users.get(g.creatorId).nickname, "utime", g.utime,
                "member_count", g.roles.size(), "file_count", files, "note_count", noteCount,
                "leftday", leftday, "warning_msg", "", "help_link", "");
    }

    // GET /api/groups
    synchronized Map<String, Object> listGroups(Call c) {
        List<Object> list = new ArrayList<Object>();
        for (Group g : groups.values()) {
            if (!g.deleted && !g.personal && g.roles.containsKey(c.user.id)) {
                list.add(groupJson(g));
            }
        }
        return Json.obj("groups", list);
    }

    // POST /api/groups  {name, type}
    synchronized Map<String, Object> createGroup(Call c) {
        String name = c.need("name").trim();
        String type = c.b("type") == null ? "normal" : c.b("type");
        Object[] row = typeRow(type);
        if (row == null) {
            throw err("InvalidArgument", "unknown group type " + type);
        }
        if ((Long) row[2] > 0 && c.user.lastCharge == 0) {
            throw err("userUnpaid", "this group type needs a paid account");
        }
        if (createdCount(c.user, type) >= (Long) row[3]) {
            throw err("GroupCountLimit", "you can not create more groups of this type");
        }
        Group g = new Group(nextId(), name, type, c.user.id, false, now());
        groups.put(g.id, g);
        return Json.obj("group", groupJson(g));
    }

    private long createdCount(User u, String type) {
        long n = 0;
        for (Group g : groups.values()) {
            if (!g.deleted && !g.personal && g.type.equals(type) && g.creatorId.equals(u.id)) {
                n++;
            }
        }
        return n;
    }

    // GET /api/groups/creationinfos
    synchronized Map<String, Object> creationInfos(Call c) {
        List<Object> list = new ArrayList<Object>();
        for (Object[] row : TYPES) {
            list.add(Json.obj("id", row[0], "type", row[0], "quota", row[1], "limit_count", row[3],
                    "used_count", createdCount(c.user, (String) row[0]), "content_count", row[4],
                    "content_limit", row[5]));
        }
        return Json.obj("creationinfos", list);
    }

    // GET /api/groups/{id}
    synchronized Map<String, Object> getGroup(Call c) {
        return Json.obj("group", groupJson(memberGroup(c.user, c.arg(0))));
    }

    // GET /api/groups/private
    synchronized Map<String, Object> privateGroup(Call c) {
        return Json.obj("group", groupJson(group(c.user.privateGroupId)));
    }

    // GET /api/groups/{id}/join : what a user about to join sees
    synchronized Map<String, Object> previewJoin(Call c) {
        Group g = group(c.arg(0));
        if (g.roles.containsKey(c.user.id)) {
            throw err("GroupMemberExist", "you are already a member of this group");
        }
        if (g.personal) {
            throw err("PermissionDenied", "a personal space can not be joined");
        }
        return Json.obj("group", groupJson(g));
    }

    // POST /api/groups/{id}/join  {chkcode}
    synchronized Map<String, Object> joinGroup(Call c) {
        Group g = group(c.arg(0));
        if (g.roles.containsKey(c.user.id)) {
            throw err("GroupMemberExist", "you are already a member of this group");
        }
        if (g.personal) {
            throw err("PermissionDenied", "a personal space can not be joined");
        }
        if (!g.chkcode.equalsIgnoreCase(String.valueOf(c.b("chkcode")).trim())) {
            throw err("checodeError", "wrong invitation code");
        }
        if (g.roles.size() >= (Long) typeRow(g.type)[4]) {
            throw err("GroupMemberLimit", "the group is full");
        }
        g.roles.put(c.user.id, "member");
        g.utime = now();
        return Json.obj();
    }

    // POST /api/groups/{id}/quit
    synchronized Map<String, Object> quitGroup(Call c) {
        Group g = memberGroup(c.user, c.arg(0));
        if (g.personal || g.creatorId.equals(c.user.id)) {
            throw err("PermissionDenied", "the creator can not quit; delete the group instead");
        }
        g.roles.remove(c.user.id);
        g.utime = now();
        return Json.obj();
    }

    // GET /api/groups/{id}/join_url
    synchronized Map<String, Object> joinUrl(Call c) {
        Group g = memberGroup(c.user, c.arg(0));
        if (g.personal) {
            throw err("PermissionDenied", "a personal space can not be shared");
        }
        return Json.obj("link", Json.obj("url", LINK_HOST + "/join/" + g.id, "chkcode", g.chkcode));
    }

    // PUT /api/groups/{id}/rename  {name}
    synchronized Map<String, Object> renameGroup(Call c) {
        Group g = memberGroup(c.user, c.arg(0));
        if (!manages(g, c.user) || g.personal) {
            throw err("PermissionDenied", "only the creator or an admin can rename the group");
        }
        g.name = c.need("name").trim();
        g.mtime = now();
        return Json.obj();
    }

    // DELETE /api/groups/{id}
    synchronized Map<String, Object> deleteGroup(Call c) {
        Group g = memberGroup(c.user, c.arg(0));
        if (g.personal || !g.creatorId.equals(c.user.id)) {
            throw err("PermissionDenied", "only the creator can delete the group");
        }
        g.deleted = true;
        for (Item it : items.values()) {
            if (it.groupId.equals(g.id)) {
                markDeleted(it);
            }
        }
        for (Note n : notes.values()) {
            if (n.groupId.equals(g.id)) {
                n.deleted = true;
                n.card.deleted = true;
            }
        }
        return Json.obj();
    }

    private Map<String, Object> memberJson(Group g, String userId, String base) {
        User u = users.get(userId);
        return Json.obj("userid", u.id, "nickname", u.nickname, "role", g.roles.get(userId), "pic", pic(u, base));
    }

    // GET /api/groups/{id}/members?nickname=
    synchronized Map<String, Object> listMembers(Call c) {
        Group g = memberGroup(c.user, c.arg(0));
        String filter = c.q("nickname");
        List<Object> list = new ArrayList<Object>();
        for (String uid : g.roles.keySet()) {
            if (filter == null || users.get(uid).nickname.toLowerCase().contains(filter.toLowerCase())) {
                list.add(memberJson(g, uid, c.base));
            }
        }
        return Json.obj("members", list);
    }

    // GET /api/groups/{id}/members/{userid}
    synchronized Map<String, Object> getMember(Call c) {
        Group g = memberGroup(c.user, c.arg(0));
        if (!g.roles.containsKey(c.arg(1))) {
            throw err("NotGroupMember", "user " + c.arg(1) + " is not a member of this group");
        }
        return Json.obj("member", memberJson(g, c.arg(1), c.base));
    }

    // PUT /api/groups/{id}/members/{userid}  {role}
    synchronized Map<String, Object> setRole(Call c) {
        Group g = memberGroup(c.user, c.arg(0));
        String target = c.arg(1);
        String role = c.need("role");
        if (!g.creatorId.equals(c.user.id)) {
            throw err("PermissionDenied", "only the creator can change roles");
        }
        if (!g.roles.containsKey(target)) {
            throw err("NotGroupMember", "user " + target + " is not a member of this group");
        }
        if (target.equals(g.creatorId) || !("admin".equals(role) || "member".equals(role))) {
            throw err("InvalidArgument", "role must be admin or member, and the creator keeps its role");
        }
        g.roles.put(target, role);
        return Json.obj();
    }

    // DELETE /api/groups/{id}/members/{userid}
    synchronized Map<String, Object> removeMember(Call c) {
        Group g = memberGroup(c.user, c.arg(0));
        String target = c.arg(1);
        if (!g.roles.containsKey(target)) {
            throw err("NotGroupMember", "user " + target + " is not a member of this group");
        }
        String mine = g.roles.get(c.user.id);
        String theirs = g.roles.get(target);
        boolean allowed = "creator".equals(mine) ? !"creator".equals(theirs)
                : "admin".equals(mine) && "member".equals(theirs);
        if (!allowed) {
            throw err("PermissionDenied", "you can not remove this member");
        }
        g.roles.remove(target);
        g.utime = now();
        return Json.obj();
    }

    // ------------------------------------------------------------------ files and folders

    private Item item(String id) {
        Item it = items.get(id);
        if (it == null || it.deleted) {
            throw err("fileNotExists", "file " + id + " does not exist");
        }
        group(it.groupId);
        return it;
    }

    /** A link through which u may read the item (creator, or member with the current code). */
    private Link linkAccess(User u, Item it) {
        for (Link l : links.values()) {
            if (!l.deleted && l.fileId.equals(it.id)) {
                if (l.creatorId.equals(u.id) || (l.members.containsKey(u.id) && codeValid(l, u))) {
                    return l;
                }
            }
        }
        return null;
    }

    private static boolean codeValid(Link l, User u) {
        return l.chkcode.isEmpty() || l.chkcode.equals(l.members.get(u.id));
    }

    private Item readable(User u, String id) {
        Item it = item(id);
        if (!groups.get(it.groupId).roles.containsKey(u.id) && linkAccess(u, it) == null) {
            throw err("PermissionDenied", "you can not read this file");
        }
        return it;
    }

    private boolean mayModify(User u, Item it) {
        Group g = groups.get(it.groupId);
        return g.roles.containsKey(u.id) && (it.creatorId.equals(u.id) || manages(g, u));
    }

    /** Checks that parentId ("0" = root) is a live folder of the group. */
    private void checkParent(Group g, String parentId) {
        if (parentId == null || "0".equals(parentId)) {
            return;
        }
        Item p = items.get(parentId);
        if (p == null || p.deleted || !p.folder || !p.groupId.equals(g.id)) {
            throw err("fileNotExists", "folder " + parentId + " does not exist");
        }
    }

    private Item child(String groupId, String parentId, String name) {
        for (Item it : items.values()) {
            if (!it.deleted && it.groupId.equals(groupId) && it.parentId.equals(parentId) && it.name.equals(name)) {
                return it;
            }
        }
        return null;
    }

    private static String checkName(String name) {
        if (name == null || name.trim().isEmpty() || name.contains("/") || name.contains("\\")) {
            throw err("InvalidArgument", "invalid name");
        }
        return name;
    }

    private static boolean isImage(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".gif")
                || n.endsWith(".bmp") || n.endsWith(".webp");
    }

    private Map<String, Object> fileJson(Item it, String base) {
        Version v = it.current();
        String userId = v == null ? it.creatorId : v.userId;
        Map<String, Object> m = Json.obj("fsha", v == null ? "" : v.body.sha1, "ctime", it.ctime,
                "parent", it.parentId, "fsize", v == null ? 0L : v.body.size, "fver", v == null ? 0L : v.fver,
                "userid", userId, "ftype", it.folder ? "folder" : "file", "fname", it.name,
                "mtime", it.mtime, "groupid", it.groupId, "fileid", it.id);
        m.put("user_nickname", users.get(userId).nickname);
        m.put("storid", v == null ? "" : v.body.id);
        m.put("remarkcount", it.card == null ? 0 : it.card.remarks.size());
        m.put("thumbnail", v != null && isImage(it.name) ? base + "/thumbnail/" + it.id + "?fver=" + v.fver : "");
        return m;
    }

    /** Adds a version (or the first one) and keeps the file's card up to date. */
    private Item addVersion(Group g, Item existing, String parentId, String name, User u, BlockStore.Stored body) {
        long now = now();
        Item it = existing;
        if (it == null) {
            it = new Item(nextId(), g.id, parentId, name, u.id, false, now);
            items.put(it.id, it);
        }
        Version v = new Version(nextId(), it.versions.size() + 1, u.id, body, now, it.versions.isEmpty() ? 0 : 1);
        it.versions.add(v);
        itemByHistory.put(v.historyId, it);
        it.mtime = now;
        g.utime = now;
        if (it.card == null) {
            it.card = new Card(nextId(), g.id, "file", it.id, u.id, "upload", cardTime(g));
            cards.put(it.card.id, it.card);
        } else {
            it.card.editorId = u.id;
            it.card.detail = "update";
            it.card.mtime = cardTime(g);
        }
        return it;
    }

    /** Card times are unique per group, so the feed's time-based "load more" loses nothing. */
    private static long cardTime(Group g) {
        g.lastCardTime = Math.max(now(), g.lastCardTime + 1);
        return g.lastCardTime;
    }

    private void markDeleted(Item it) {
        if (it.deleted) {
            return;
        }
        it.deleted = true;
        if (it.card != null) {
            it.card.deleted = true;
        }
        for (Link l : links.values()) {
            if (l.fileId.equals(it.id)) {
                l.deleted = true;
            }
        }
        if (it.folder) {
            for (Item c : items.values()) {
                if (c.parentId.equals(it.id) && c.groupId.equals(it.groupId)) {
                    markDeleted(c);
                }
            }
        }
    }

    // POST /api/files/upload/request  {groupid, parentid, size, name, blockinfos[]}
    synchronized Map<String, Object> requestUpload(Call c) {
        Group g = memberGroup(c.user, c.need("groupid"));
        String parentId = c.b("parentid") == null ? "0" : c.b("parentid");
        checkParent(g, parentId);
        checkName(c.need("name"));
        Long size = Json.lng(c.body, "size");
        Object infos = c.body.get("blockinfos");
        if (size == null || size < 0 || !(infos instanceof List)) {
            throw err("InvalidArgument", "size and blockinfos are required");
        }
        List<BlockStore.BlockSpec> specs = new ArrayList<BlockStore.BlockSpec>();
        long sum = 0;
        for (Object o : (List<?>) infos) {
            if (!(o instanceof Map)) {
                throw err("InvalidArgument", "blockinfos holds objects");
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> b = (Map<String, Object>) o;
            Long bs = Json.lng(b, "size");
            String sha1 = Json.str(b, "sha1");
            if (bs == null || sha1 == null || !sha1.matches("[0-9a-fA-F]{40}")) {
                throw err("InvalidArgument", "each block needs sha1 and size");
            }
            specs.add(new BlockStore.BlockSpec(sha1, Json.str(b, "md5"), bs));
            sum += bs;
        }
        for (int i = 0; i < specs.size(); i++) {
            long bs = specs.get(i).size;
            boolean last = i == specs.size() - 1;
            if (bs <= 0 || bs > BlockStore.BLOCK_SIZE || (!last && bs != BlockStore.BLOCK_SIZE)) {
                throw err("InvalidArgument", "blocks are 4 MiB each, the last one may be shorter");
            }
        }
        if (sum != size) {
            throw err("InvalidArgument", "block sizes do not add up to size");
        }
        if (usedBytes(g) + size > spaceLimitBytes(g)) {
            throw err("spaceNotEnough", "the group has no space left for this file");
        }
        BlockStore.Stored known = blocks.findByLayout(specs);
        if (known != null) {
            throw err("exist", "the content is already stored", Json.obj("stoid", known.id));
        }
        return blocks.openUpload(specs, c.user.id, g.id, size, c.base + "/storage");
    }

    // POST /api/groups/{id}/files_blocked  {parentid, name, size, sha1, storid | file_meta + commit_metas}
    synchronized Map<String, Object> commitFile(Call c) throws IOException {
        Group g = memberGroup(c.user, c.arg(0));
        String parentId = c.b("parentid") == null ? "0" : c.b("parentid");
        checkParent(g, parentId);
        String name = checkName(c.need("name"));
        Long size = Json.lng(c.body, "size");
        String sha1 = c.b("sha1");
        BlockStore.Stored body;
        if (c.b("storid") != null) {
            body = blocks.stored(c.b("storid"));
            if (body == null) {
                throw err("ERR_STORAGE_COMMIT_ERROR", "unknown storid");
            }
        } else {
            BlockStore.Upload up = blocks.upload(c.b("file_meta"));
            if (up == null || !up.ownerUserId.equals(c.user.id) || !up.groupId.equals(g.id)) {
                throw err("ERR_STORAGE_COMMIT_ERROR", "unknown file_meta");
            }
            List<String> metas = new ArrayList<String>();
            Object arr = c.body.get("commit_metas");
            if (arr instanceof List) {
                for (Object o : (List<?>) arr) {
                    Object meta = o instanceof Map ? ((Map<?, ?>) o).get("commit_meta") : null;
                    metas.add(meta == null ? null : meta.toString());
                }
            }
            body = blocks.commit(up, metas, nextId());
            if (body == null) {
                throw err("ERR_STORAGE_COMMIT_ERROR", "commit metas do not name every uploaded block");
            }
        }
        if (size == null || size != body.size || sha1 == null || !sha1.equalsIgnoreCase(body.sha1)) {
            throw err("InvalidArgument", "size or sha1 does not match the stored content");
        }
        Item same = child(g.id, parentId, name);
        if (same != null && same.folder) {
            throw err("fileNameConflict", "a folder has this name", Json.obj("fileinfo", fileJson(same, c.base)));
        }
        if (same != null && same.current().body == body) {
            throw err("exist", "the file is unchanged", Json.obj("fileinfo", fileJson(same, c.base)));
        }
        Item it = addVersion(g, same, parentId, name, c.user, body);
        return Json.obj("fileinfo", fileJson(it, c.base));
    }

    // POST /api/files/new_empty  {groupid, parentid, name}
    synchronized Map<String, Object> createEmptyFile(Call c) {
        Group g = memberGroup(c.user, c.need("groupid"));
        String parentId = c.b("parentid") == null ? "0" : c.b("parentid");
        checkParent(g, parentId);
        String name = checkName(c.need("name"));
        if (child(g.id, parentId, name) != null) {
            throw err("nameRepeat", "a file with this name already exists");
        }
        Item it = addVersion(g, null, parentId, name, c.user, blocks.storeEmpty(nextId()));
        return Json.obj("fileinfo", fileJson(it, c.base));
    }

    // POST /api/groups/{id}/folders  {parentid, name}
    synchronized Map<String, Object> createFolder(Call c) {
        Group g = memberGroup(c.user, c.arg(0));
        String parentId = c.b("parentid") == null ? "0" : c.b("parentid");
        checkParent(g, parentId);
        String name = checkName(c.need("name"));
        Item same = child(g.id, parentId, name);
        if (same != null) {
            throw err("fileNameConflict", "an item with this name already exists",
                    Json.obj("fileinfo", fileJson(same, c.base)));
        }
        Item it = new Item(nextId(), g.id, parentId, name, c.user.id, true, now());
        items.put(it.id, it);
        g.utime = it.ctime;
        return Json.obj("fileinfo", fileJson(it, c.base));
    }

    // GET /api/files/{id}/metadata
    synchronized Map<String, Object> metadata(Call c) {
        return Json.obj("fileinfo", fileJson(readable(c.user, c.arg(0)), c.base));
    }

    // GET /api/groups/{id}/files?filter&offset&count&orderby&order  (root of the group)
    synchronized Map<String, Object> listGroupFiles(Call c) {
        Group g = memberGroup(c.user, c.arg(0));
        return listChildren(c, g, "0");
    }

    // GET /api/folders/{id}?filter&offset&count&orderby&order
    synchronized Map<String, Object> listFolder(Call c) {
        Item dir = item(c.arg(0));
        if (!dir.folder) {
            throw err("InvalidArgument", "not a folder");
        }
        Group g = memberGroup(c.user, dir.groupId);
        return listChildren(c, g, dir.id);
    }

    private Map<String, Object> listChildren(Call c, Group g, String parentId) {
        String filter = c.q("filter") == null ? "" : c.q("filter");
        boolean foldersOnly = filter.endsWith("folder");
        List<Item> list = new ArrayList<Item>();
        for (Item it : items.values()) {
            if (!it.deleted && it.groupId.equals(g.id) && it.parentId.equals(parentId) && (it.folder || !foldersOnly)) {
                list.add(it);
            }
        }
        final String orderBy = c.q("orderby") == null ? "fname" : c.q("orderby");
        final boolean desc = "desc".equalsIgnoreCase(c.q("order"));
        Collections.sort(list, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                if (a.folder != b.folder) {
                    return a.folder ? -1 : 1;
                }
                int r;
                if ("mtime".equals(orderBy)) {
                    r = Long.compare(a.mtime, b.mtime);
                } else if ("fsize".equals(orderBy)) {
                    r = Long.compare(a.folder ? 0 : a.current().body.size, b.folder ? 0 : b.current().body.size);
                } else {
                    r = a.name.compareToIgnoreCase(b.name);
                }
                return desc ? -r : r;
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Item it : page(list, c.qLong("offset", 0), c.qLong("count", Long.MAX_VALUE))) {
            out.add(fileJson(it, c.base));
        }
        return Json.obj("files", out);
    }

    private static <T> List<T> page(List<T> list, long offset, long count) {
        int from = (int) Math.min(Math.max(0, offset), list.size());
        int to = (int) Math.min(list.size(), from + Math.max(0, Math.min(count, Integer.MAX_VALUE)));
        return list.subList(from, to);
    }

    private Map<String, Object> failure(String fileId, String result, String msg) {
        return Json.obj("fileid", fileId, "result", result, "msg", msg);
    }

    /** Deletes one item for u, or returns the faillist entry saying why not. */
    private Map<String, Object> deleteOne(User u, String fileId, String groupId) {
        Item it = items.get(fileId);
        if (it == null || it.deleted || (groupId != null && !it.groupId.equals(groupId))) {
            return failure(fileId, "fileNotExists", "the file does not exist");
        }
        if (!mayModify(u, it)) {
            return failure(fileId, "PermissionDenied", "only the owner or a group admin can delete this file");
        }
        markDeleted(it);
        groups.get(it.groupId).utime = now();
        return null;
    }

    // DELETE /api/files/{id}
    synchronized Map<String, Object> deleteFile(Call c) {
        Item it = item(c.arg(0));
        memberGroup(c.user, it.groupId);
        List<Object> fails = new ArrayList<Object>();
        List<Object> done = new ArrayList<Object>();
        Map<String, Object> f = deleteOne(c.user, it.id, null);
        if (f == null) {
            done.add(Long.valueOf(it.id));
        } else {
            fails.add(f);
        }
        return Json.obj("faillist", fails, "successlist", done);
    }

    // POST /api/groups/{id}/files_delete  {fileids "a,b", sourceid, sourcepath}
    synchronized Map<String, Object> deleteFiles(Call c) {
        Group g = memberGroup(c.user, c.arg(0));
        List<Object> fails = new ArrayList<Object>();
        List<Object> done = new ArrayList<Object>();
        boolean denied = false;
        String ids = c.b("fileids") == null ? "" : c.b("fileids");
        for (String id : ids.split(",")) {
            id = id.trim();
            if (id.isEmpty()) {
                continue;
            }
            Map<String, Object> f = deleteOne(c.user, id, g.id);
            if (f == null) {
                done.add(Long.valueOf(id));
            } else {
                fails.add(f);
                denied |= "PermissionDenied".equals(f.get("result"));
            }
        }
        if (!fails.isEmpty()) {
            throw err(denied ? "PermissionDenied" : "fileNotExists", "some files were not deleted",
                    Json.obj("faillist", fails, "successlist", done));
        }
        return Json.obj("faillist", fails, "successlist", done);
    }

    // PUT /api/files/{id}/rename  {name}
    synchronized Map<String, Object> renameFile(Call c) {
        Item it = item(c.arg(0));
        memberGroup(c.user, it.groupId);
        if (!mayModify(c.user, it)) {
            throw err("PermissionDenied", "only the owner or a group admin can rename this file");
        }
        String name = checkName(c.need("name"));
        Item same = child(it.groupId, it.parentId, name);
        if (same != null && same != it) {
            throw err("fileNameConflict", "an item with this name already exists");
        }
        it.name = name;
        it.mtime = now();
        return Json.obj("msg", "renamed to " + name);
    }

    // GET /api/files/{id}/download?isblocks=1
    synchronized Map<String, Object> download(Call c) {
        Item it = readable(c.user, c.arg(0));
        if (it.folder) {
            throw err("InvalidArgument", "a folder has no content");
        }
        return Json.obj("fileinfo", blocks.downloadPlan(it.current().body, c.base));
    }

    // GET /api/history/{historyId}/download?isblocks=1
    synchronized Map<String, Object> historyDownload(Call c) {
        Item it = itemByHistory.get(c.arg(0));
        if (it == null) {
            throw err("fileNotExists", "no such version");
        }
        readable(c.user, it.id);
        for (Version v : it.versions) {
            if (v.historyId.equals(c.arg(0))) {
                return Json.obj("fileinfo", blocks.downloadPlan(v.body, c.base));
            }
        }
        throw err("fileNotExists", "no such version");
    }

    // GET /api/history/{fileId}
    synchronized Map<String, Object> history(Call c) {
        Item it = readable(c.user, c.arg(0));
        List<Object> list = new ArrayList<Object>();
        for (int i = it.versions.size() - 1; i >= 0; i--) {
            Version v = it.versions.get(i);
            User u = users.get(v.userId);
            list.add(Json.obj("id", i == it.versions.size() - 1 ? "0" : v.historyId, "fileid", it.id,
                    "groupid", it.groupId, "userid", u.id, "fsize", v.body.size, "mtime", v.mtime,
                    "reason", v.reason, "storid", v.body.id, "user_nickname", u.nickname,
                    "user_pic", pic(u, c.base), "isfirst", v.fver == 1 ? 1 : 0, "fsha", v.body.sha1,
                    "fver", v.fver, "fname", it.name));
        }
        return Json.obj("preversions", list);
    }

    /** GET /thumbnail/{fileId}: the current content of an image file; null when there is none. */
    synchronized BlockStore.Stored thumbnail(String fileId) {
        Item it = items.get(fileId);
        if (it == null || it.deleted || it.folder || !isImage(it.name)) {
            return null;
        }
        return it.current().body;
    }

    // ------------------------------------------------------------------ cards, notes, remarks

    private Map<String, Object> noteJson(Note n) {
        String summary = n.content.length() > 80 ? n.content.substring(0, 80) : n.content;
        return Json.obj("id", n.id, "content", n.content, "ctime", n.ctime, "summary", summary, "title", n.title);
    }

    private Map<String, Object> remarkJson(Remark r, User viewer, String base) {
        List<Object> actions = new ArrayList<Object>();
        actions.add("reply");
        return Json.obj("actions", actions, "id", r.id, "parentid", r.parentId, "userid", r.userId,
                "creator", authorJson(r.userId, base), "cardid", r.cardId, "content", r.content,
                "ctime", r.ctime, "istop", "0");
    }

    private Map<String, Object> cardJson(Card card, User viewer, String base) {
        Group g = groups.get(card.groupId);
        List<Object> actions = new ArrayList<Object>();
        boolean member = g.roles.containsKey(viewer.id);
        if (member) {
            actions.add("remark");
        }
        boolean mine = card.creatorId.equals(viewer.id) || (member && manages(g, viewer));
        Map<String, Object> m = Json.obj();
        m.put("actions", actions);
        m.put("creator", userJson(users.get(card.creatorId), base));
        m.put("editor", userJson(users.get(card.editorId), base));
        m.put("target_id", card.targetId);
        m.put("detail", card.detail);
        m.put("ctype", card.ctype);
        m.put("id", card.id);
        m.put("display", "1");
        m.put("istop", "0");
        m.put("mtime", card.mtime);
        m.put("remarkcount", card.remarks.size());
        m.put("group_disabled", "0");
        m.put("groupid", card.groupId);
        m.put("icon", "");
        if ("file".equals(card.ctype)) {
            Item it = items.get(card.targetId);
            m.put("title", it.name);
            Map<String, Object> file = fileJson(it, base);
            file.put("creator", userJson(users.get(it.creatorId), base));
            m.put("file", file);
            if (mine) {
                actions.add("rename");
                actions.add("delete");
            }
        } else {
            Note n = notes.get(card.targetId);
            m.put("title", n.title);
            m.put("note", noteJson(n));
            if (mine) {
                actions.add("delete");
            }
        }
        if (!card.remarks.isEmpty()) {
            m.put("last_remark", remarkJson(card.remarks.get(card.remarks.size() - 1), viewer, base));
        }
        return m;
    }

    /** A live card the user may see: group members, and receivers of a link to its file. */
    private Card visibleCard(User u, String id, String filter) {
        Card card = cards.get(id);
        if (card == null && filter != null) { // the client also asks by target id plus card type
            for (Card k : cards.values()) {
                if (!k.deleted && k.targetId.equals(id) && k.ctype.equals(filter)) {
                    card = k;
                }
            }
        }
        if (card == null || card.deleted) {
            throw err("cardNotFound", "the card does not exist");
        }
        group(card.groupId);
        if (!groups.get(card.groupId).roles.containsKey(u.id)) {
            if (!"file".equals(card.ctype) || linkAccess(u, items.get(card.targetId)) == null) {
                throw err("PermissionDenied", "you can not see this card");
            }
        }
        return card;
    }

    // GET /api/groups/{id}/cards?filter=up|down&mtime&count&detail=1
    synchronized Map<String, Object> listCards(Call c) {
        Group g = memberGroup(c.user, c.arg(0));
        long mtime = c.qLong("mtime", 0);
        boolean down = "down".equals(c.q("filter"));
        List<Card> list = new ArrayList<Card>();
        for (Card card : cards.values()) {
            if (!card.deleted && card.groupId.equals(g.id)
                    && (mtime <= 0 || (down ? card.mtime < mtime : card.mtime > mtime))) {
                list.add(card);
            }
        }
        Collections.sort(list, new Comparator<Card>() {
            @Override
            public int compare(Card a, Card b) {
                return Long.compare(b.mtime, a.mtime);
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Card card : page(list, 0, c.qLong("count", 30))) {
            out.add(cardJson(card, c.user, c.base));
        }
        return Json.obj("cards", out);
    }

    // GET /api/cards/{id}?filter=file|note
    synchronized Map<String, Object> getCard(Call c) {
        return Json.obj("card", cardJson(visibleCard(c.user, c.arg(0), c.q("filter")), c.user, c.base));
    }

    // GET /api/cards/{id}/remarks?filter=up|down&id&count  (newest first; "down" = older than id)
    synchronized Map<String, Object> listRemarks(Call c) {
        Card card = visibleCard(c.user, c.arg(0), null);
        long from = c.qLong("id", 0);
        boolean down = "down".equals(c.q("filter"));
        List<Remark> list = new ArrayList<Remark>();
        for (int i = card.remarks.size() - 1; i >= 0; i--) {
            Remark r = card.remarks.get(i);
            long id = Long.parseLong(r.id);
            if (from <= 0 || (down ? id < from : id > from)) {
                list.add(r);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Remark r : page(list, 0, c.qLong("count", 40))) {
            out.add(remarkJson(r, c.user, c.base));
        }
        return Json.obj("remarks", out);
    }

    // POST /api/remarks  {cardid, parentid, content}
    synchronized Map<String, Object> addRemark(Call c) {
        Card card = visibleCard(c.user, c.need("cardid"), null);
        Group g = memberGroup(c.user, card.groupId);
        String parentId = c.b("parentid") == null || c.b("parentid").isEmpty() ? "0" : c.b("parentid");
        Remark parent = null;
        if (!"0".equals(parentId)) {
            for (Remark r : card.remarks) {
                if (r.id.equals(parentId)) {
                    parent = r;
                }
            }
            if (parent == null) {
                throw err("InvalidArgument", "no remark " + parentId + " on this card");
            }
        }
        Remark r = new Remark(nextId(), card.id, parentId, c.user.id, c.need("content"), now());
        card.remarks.add(r);
        g.utime = r.ctime;
        String targetName = "file".equals(card.ctype) ? items.get(card.targetId).name : notes.get(card.targetId).title;

        // Who hears about it: the parent's author, anyone @mentioned, the card's creator.
        LinkedHashMap<String, String> to = new LinkedHashMap<String, String>();
        if (parent != null) {
            to.put(parent.userId, "replyMe");
        }
        for (String uid : mentioned(g, r.content)) {
            if (!to.containsKey(uid)) {
                to.put(uid, "atmeInRemark");
            }
        }
        if (!to.containsKey(card.creatorId)) {
            to.put(card.creatorId, "addRemark");
        }
        to.remove(c.user.id);
        for (Map.Entry<String, String> e : to.entrySet()) {
            messages.add(new Message(nextId(), e.getKey(), false, e.getValue(), c.user.id, r.content, g.name,
                    card, targetName, r.ctime));
        }
        messages.add(new Message(nextId(), c.user.id, true, parent == null ? "addRemark" : "reply", c.user.id,
                r.content, g.name, card, targetName, r.ctime));
        return Json.obj("remark", remarkJson(r, c.user, c.base));
    }

    private List<String> mentioned(Group g, String content) {
        List<String> out = new ArrayList<String>();
        for (String uid : g.roles.keySet()) {
            if (content.contains("@" + users.get(uid).nickname)) {
                out.add(uid);
            }
        }
        return out;
    }

    // POST /api/notes  {groupid, title, content}
    synchronized Map<String, Object> createNote(Call c) {
        Group g = memberGroup(c.user, c.need("groupid"));
        String content = c.need("content");
        String title = c.b("title") == null ? "" : c.b("title");
        Note n = new Note(nextId(), g.id, title, content, c.user.id, now());
        notes.put(n.id, n);
        n.card = new Card(nextId(), g.id, "note", n.id, c.user.id, "note", cardTime(g));
        cards.put(n.card.id, n.card);
        g.utime = n.ctime;
        for (String uid : mentioned(g, content)) {
            if (!uid.equals(c.user.id)) {
                messages.add(new Message(nextId(), uid, false, "atmeInNote", c.user.id, content, g.name,
                        n.card, title, n.ctime));
            }
        }
        return Json.obj("note", noteJson(n));
    }

    // DELETE /api/notes/{id}
    synchronized Map<String, Object> deleteNote(Call c) {
        Note n = notes.get(c.arg(0));
        if (n == null || n.deleted) {
            throw err("CardNotExists", "the note does not exist");
        }
        Group g = memberGroup(c.user, n.groupId);
        if (!n.creatorId.equals(c.user.id) && !manages(g, c.user)) {
            throw err("PermissionDenied", "only the author or a group admin can delete this note");
        }
        n.deleted = true;
        n.card.deleted = true;
        return Json.obj("msg", "note deleted");
    }

    // ------------------------------------------------------------------ messages

    // GET /api/messages/received | /api/messages/sent  ?filter=up|down&id&count  (newest first)
    synchronized Map<String, Object> listMessages(Call c, boolean sent) {
        long from = c.qLong("id", 0);
        boolean down = "down".equals(c.q("filter"));
        List<Message> list = new ArrayList<Message>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            long id = Long.parseLong(m.id);
            if (m.ownerId.equals(c.user.id) && m.sent == sent && (from <= 0 || (down ? id < from : id > from))) {
                list.add(m);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Message m : page(list, 0, c.qLong("count", 40))) {
            Map<String, Object> card = Json.obj("target_id", m.targetId, "id", m.cardId, "ctype", m.ctype);
            card.put("file".equals(m.ctype) ? "file" : "note",
                    "file".equals(m.ctype) ? Json.obj("fname", m.targetName) : Json.obj("title", m.targetName));
            out.add(Json.obj("content", m.content, "ctime", m.ctime, "creator", authorJson(m.authorId, c.base),
                    "group_name", m.groupName, "mtype", m.mtype, "id", m.id, "card", card));
        }
        return Json.obj("messages", out);
    }

    // ------------------------------------------------------------------ light links

    private Map<String, Object> linkJson(Link l, User viewer) {
        Item it = items.get(l.fileId);
        Version v = it.current();
        boolean creator = l.creatorId.equals(viewer.id);
        return Json.obj("sid", l.sid, "url", LINK_HOST + "/l/" + l.sid, "creator", l.creatorId,
                "creator_nickname", users.get(l.creatorId).nickname, "ctime", l.ctime, "expire_time", 0,
                "permission", "read", "ranges", "anyone", "clicks", l.clicks, "fname", it.name,
                "fileid", it.id, "chkcode", creator ? l.chkcode : "", "groupid", it.groupId,
                "status", creator ? "sent" : l.members.containsKey(viewer.id) ? "received" : "shared",
                "fsize", v.body.size, "ftype", 0, "fver", v.fver, "mtime", it.mtime, "userid", v.userId);
    }

    private boolean alive(Link l) {
        if (l.deleted) {
            return false;
        }
        Item it = items.get(l.fileId);
        Group g = groups.get(it.groupId);
        return !it.deleted && !g.deleted;
    }

    /**
     * The link named by id: a link sid, or else a file id (the client uses both), preferring the
     * viewer's own link, then one the viewer received, then any live link of that file.
     */
    private Link link(User u, String id) {
        Link l = links.get(id);
        if (l != null) {
            if (!alive(l)) {
                throw err("lightLinkNotExist", "the light link was closed");
            }
            return l;
        }
        Link mine = null;
        Link received = null;
        Link any = null;
        for (Link k : links.values()) {
            if (alive(k) && k.fileId.equals(id)) {
                if (k.creatorId.equals(u.id)) {
                    mine = k;
                } else if (k.members.containsKey(u.id)) {
                    received = k;
                } else {
                    any = k;
                }
            }
        }
        l = mine != null ? mine : received != null ? received : any;
        if (l == null) {
            throw err("lightLinkNotExist", "the light link does not exist");
        }
        return l;
    }

    // GET /api/links/{id}
    synchronized Map<String, Object> getLink(Call c) {
        Link l = link(c.user, c.arg(0));
        Item it = items.get(l.fileId);
        boolean groupMember = groups.get(it.groupId).roles.containsKey(c.user.id);
        if (!l.creatorId.equals(c.user.id)) {
            if (l.members.containsKey(c.user.id)) {
                if (!codeValid(l, c.user)) {
                    throw err("lightlinkChkcodeUpdated", "the check code of this link has changed");
                }
            } else if (!groupMember) {
                throw err("PermissionDenied", "enter the check code to receive this link");
            }
            l.clicks++;
        }
        return Json.obj("lightlink", linkJson(l, c.user));
    }

    // POST /api/links/{fileId or sid}  {chkcode: ""} -> open a link (without a code when chkcode is "")
    synchronized Map<String, Object> openLink(Call c) {
        Link existing = links.get(c.arg(0));
        if (existing != null) {
            if (!alive(existing)) {
                throw err("lightLinkNotExist", "the light link was closed");
            }
            throw err("lightLinkExist", "the light link exists", Json.obj("lightlink", linkJson(existing, c.user)));
        }
        Item it = item(c.arg(0));
        memberGroup(c.user, it.groupId);
        if (it.folder) {
            throw err("InvalidArgument", "only files can be shared by light link");
        }
        for (Link k : links.values()) {
            if (alive(k) && k.fileId.equals(it.id)) {
                throw err("lightLinkExist", "the file is already shared", Json.obj("lightlink", linkJson(k, c.user)));
            }
        }
        String code = c.body.containsKey("chkcode") ? String.valueOf(c.b("chkcode")) : Crypto.randomCode(4);
        Link l = new Link(Long.parseLong(nextId()), "s" + Crypto.randomCode(11), it.id, c.user.id, now(), code);
        links.put(l.sid, l);
        return Json.obj("lightlink", linkJson(l, c.user));
    }

    // POST /api/links/{id}/members  {chkcode?} -> receive the link
    synchronized Map<String, Object> joinLink(Call c) {
        Link l = link(c.user, c.arg(0));
        String given = c.b("chkcode") == null ? "" : c.b("chkcode").trim();
        if (l.creatorId.equals(c.user.id)) {
            return Json.obj("lightlink", linkJson(l, c.user));
        }
        if (!l.chkcode.isEmpty() && !l.chkcode.equalsIgnoreCase(given)) {
            throw err("lightlinkChkcodeWrong", "wrong check code",
                    Json.obj("fname", items.get(l.fileId).name));
        }
        if (l.members.containsKey(c.user.id) && codeValid(l, c.user)) {
            throw err("lightLinkExist", "you have received this link already",
                    Json.obj("lightlink", linkJson(l, c.user)));
        }
        l.members.put(c.user.id, l.chkcode);
        return Json.obj("lightlink", linkJson(l, c.user));
    }

    // DELETE /api/links/{id}: the creator closes the link, a receiver drops it
    synchronized Map<String, Object> deleteLink(Call c) {
        Link l = link(c.user, c.arg(0));
        Item it = items.get(l.fileId);
        Group g = groups.get(it.groupId);
        if (l.creatorId.equals(c.user.id) || (g.roles.containsKey(c.user.id) && manages(g, c.user))) {
            l.deleted = true;
        } else if (l.members.remove(c.user.id) == null) {
            throw err("notLightlinkMember", "you have not received this link");
        }
        return Json.obj();
    }

    // PUT /api/links/{id}/chkcode  {chkcode: ""} clears the code; no body makes a new one
    synchronized Map<String, Object> linkCode(Call c) {
        Link l = link(c.user, c.arg(0));
        if (!l.creatorId.equals(c.user.id)) {
            throw err("PermissionDenied", "only the creator can change the check code");
        }
        l.chkcode = c.body.containsKey("chkcode") ? String.valueOf(c.b("chkcode")) : Crypto.randomCode(4);
        return Json.obj("chkcode", l.chkcode);
    }

    // GET /api/links?offset&count&filter=sent|received&orderby=ctime&order=desc
    synchronized Map<String, Object> listLinks(Call c) {
        String filter = c.q("filter") == null ? "" : c.q("filter");
        List<Link> list = new ArrayList<Link>();
        for (Link l : links.values()) {
            if (!alive(l)) {
                continue;
            }
            boolean sent = l.creatorId.equals(c.user.id);
            boolean received = l.members.containsKey(c.user.id);
            if ("sent".equals(filter) ? sent : "received".equals(filter) ? received : sent || received) {
                list.add(l);
            }
        }
        final String orderBy = c.q("orderby") == null ? "ctime" : c.q("orderby");
        final boolean asc = "asc".equalsIgnoreCase(c.q("order"));
        Collections.sort(list, new Comparator<Link>() {
            @Override
            public int compare(Link a, Link b) {
                int r = "fname".equals(orderBy)
                        ? items.get(a.fileId).name.compareToIgnoreCase(items.get(b.fileId).name)
                        : a.ctime != b.ctime ? Long.compare(a.ctime, b.ctime) : Long.compare(a.seq, b.seq);
                return asc ? r : -r;
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Link l : page(list, c.qLong("offset", 0), c.qLong("count", Long.MAX_VALUE))) {
            out.add(linkJson(l, c.user));
        }
        return Json.obj("lightlinks", out);
    }
}
