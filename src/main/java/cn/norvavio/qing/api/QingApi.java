/*
 * Wraps each remote endpoint of the storage service in one static method. Each method builds a URL
 * from the configured server base, creates a SignedRequest with a numeric method code, adds body
 * fields or query parameters, signs it, runs it through one shared RequestExecutor, and hands the
 * response to a parser chosen for that endpoint. Most calls sign with the key pair held by a
 * Session. The password login, the third-party login and the preview call sign with a bare
 * AccessKeyPair instead. In every method the fields are put on the request before applySignature
 * is called, and the only state shared between calls is the lazily created executor.
 */
package cn.norvavio.qing.api;

import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.qing.auth.AccessKeyPair;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApacheTransport;
import cn.norvavio.qing.http.request.ApiResponse;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.http.request.RequestExecutor;
import cn.norvavio.qing.http.request.SignedRequest;
import cn.norvavio.qing.sync.model.BlockManifest;
import cn.norvavio.qing.net.ConnectionUtil;
import cn.norvavio.qing.net.HttpUtils;
import cn.norvavio.qing.net.UrlBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QingApi {

    /**
     * Single executor shared by every call in the class; it stays null until the first getClient
     * call builds it.
     */
    private static RequestExecutor client;
    /**
     * Dedicated monitor for creating and reading the client, so no outside code holding the class
     * object can block these calls.
     */
    private static final Object clientLock = new Object();

    /**
     * Every request path gets its executor here. The first caller, from any thread, builds the
     * Apache-based transport around the HTTP client from ConnectionUtil, and every later call
     * returns that same instance. The read also happens under the lock, so a thread never sees the
     * field half-published.
     */
    public static RequestExecutor getClient() {
        synchronized (clientLock) {
            // The null check and the assignment sit inside one synchronized block, so two threads
            // racing on the first call still create only one executor.
            if (client == null) {
                client = new RequestExecutor(new ApacheTransport(
                        ConnectionUtil.createHttpClient()));
            }
            return client;
        }
    }

    /**
     * Logs in with a user name and password, signing with the supplied key pair rather than a
     * session, because no session exists yet. The response goes through ExtraInfoParser.
     */
    public static ApiResult loginWithPassword(AccessKeyPair oauth,
                                              String username, String password) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/auth/wpslogin";
        SignedRequest request = new SignedRequest(1, url);
        request.put("username", (Object) username);
        // The password is AES-encrypted with the pair's secret key and the cipher bytes are then
        // Base64 encoded. Only this encoded form is put on the request; the plain password never
        // is.
        String e2pwd = HttpUtils.base64Encode(HttpUtils.aesEncrypt(password, oauth.secretKey));
        request.put("password", (Object) e2pwd);
        request.applySignature(oauth);
        // The value returned by perform is cast to ApiResponse so that handle can be called on it.
        // A result of any other runtime type would throw ClassCastException here, and every method
        // below relies on the same cast.
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new ExtraInfoParser());
    }

    /**
     * Logs in with an identity from another provider: the caller's third-party id, its token and a
     * user type string are sent, signed with the bare key pair, and parsed by MemberParser2.
     */
    public static ApiResult loginThirdParty(AccessKeyPair oauth,
                                            String thirdid, String token, String utype) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/users/login";
        SignedRequest request = new SignedRequest(1, url);
        request.put("utype", (Object) utype);
        request.put("thirdid", (Object) thirdid);
        request.put("token", (Object) token);
        request.applySignature(oauth);
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new MemberParser2());
    }

    /**
     * Ends the session on the server. It uses method code 3 with no body fields and passes no
     * parser to handle.
     */
    public static ApiResult logout(Session session) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/users/logout";
        SignedRequest request = new SignedRequest(3, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(null);
    }

    /**
     * Exchanges the current session's signature for a result parsed by SidParser. The request
     * carries no body fields, so the server only sees the signed request itself.
     */
    public static ApiResult loginSso(Session session) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/users/auth/sso";
        SignedRequest request = new SignedRequest(1, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new SidParser());
    }

    /**
     * Fetches download information for one file with isblocks=1 on the query. For example, fileId
     * "42" gives the server URL plus "/api/files/42/download", with UrlBuilder appending
     * isblocks=1.
     */
    public static ApiResult getFileDownload(Session session, String fileId) throws StateException {
        // Ids are concatenated into the path as given, with no encoding, so callers must pass ids
        // that contain no path or query characters such as '/' or '?'.
        String url = QingSdk.getConfig().getServerUrl() + "/api/files/" + fileId + "/download";

        UrlBuilder builder = new UrlBuilder(url);
        builder.appendQueryLong("isblocks", 1L);

        SignedRequest request = new SignedRequest(0, builder.build());
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new FileInfoParser());
    }

    /**
     * Same shape as getFileDownload, with the id placed under /api/history/ instead. The response
     * is read by FileMetaParser rather than FileInfoParser.
     */
    public static ApiResult getHistoryDownload(Session session, String historyId)
            throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/history/" + historyId + "/download";
        UrlBuilder builder = new UrlBuilder(url);
        builder.appendQueryLong("isblocks", 1L);
        SignedRequest request = new SignedRequest(0, builder.build());
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new FileMetaParser());
    }

    /**
     * Asks the server to accept an upload into the given group and parent folder. It sends the
     * total size as a long and the block list from the manifest, and ExistResultParser reads the
     * reply.
     */
    public static ApiResult requestUpload(Session session, String groupId, String dirId,
                                          long size, String name, BlockManifest info) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/files/upload/request";
        SignedRequest request = new SignedRequest(1, url);
        request.put("groupid", (Object) groupId);
        request.put("parentid", (Object) dirId);
        request.put("size", size);
        request.put("name", (Object) name);
        // The manifest must not be null, since getBlocks is called on it before anything is sent;
        // a null here throws before any network work happens.
        request.put("blockinfos", info.getBlocks());
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new ExistResultParser());
    }

    /**
     * Commits a file whose blocks were uploaded earlier. It sends the parent folder, name, size,
     * SHA-1 and storage id, plus the file_meta string, in a request addressed by group id in the
     * path.
     */
    public static ApiResult commitBlockedFile(Session session, String groupId, String dirId,
                                              String fileName, long size, String sha1, String fileId,
                                              String fileMeta, String... commitMetas) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups/" + groupId + "/files_blocked";
        SignedRequest request = new SignedRequest(1, url);
        request.put("parentid", (Object) dirId);
        request.put("name", (Object) fileName);
        request.put("size", size);
        request.put("sha1", (Object) sha1);
        request.put("storid", (Object) fileId);
        request.put("file_meta", (Object) fileMeta);
        // A null or empty commitMetas leaves the commit_metas field off entirely. For example,
        // passing "a" and "b" sends the array [{"commit_meta":"a"},{"commit_meta":"b"}], one
        // object per entry in argument order.
        if (commitMetas != null && commitMetas.length > 0) {
            JSONArray array = new JSONArray();
            for (String commitMeta : commitMetas) {
                JSONObject object = new JSONObject();
                // A JSONException from put is caught and dropped. The object is appended to the
                // array whether or not its key was set.
                try {
                    object.put("commit_meta", commitMeta);
                } catch (JSONException e) {
                }
                array.put(object);
            }
            request.put("commit_metas", array);
        }
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new ExistFileInfoParser());
    }

    /**
     * Creates an empty file in the given group and parent folder. Both ids go in the body rather
     * than the path, and FileInfoParser2 reads the result.
     */
    public static ApiResult createEmptyFile(Session session, String groupId, String dirId,
                                            String fileName) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/files/new_empty";
        SignedRequest request = new SignedRequest(1, url);
        request.put("groupid", (Object) groupId);
        request.put("parentid", (Object) dirId);
        request.put("name", (Object) fileName);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new FileInfoParser2());
    }

    /**
     * Creates a folder. The group id goes in the path and the parent folder id and name go in the
     * body, and the reply is read by FileNameConflictParser.
     */
    public static ApiResult createFolder(Session session, String groupId, String dirId,
                                         String name) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups/" + groupId
                + "/folders";
        SignedRequest request = new SignedRequest(1, url);
        request.put("parentid", (Object) dirId);
        request.put("name", (Object) name);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new FileNameConflictParser());
    }

    /**
     * Reads one file's metadata through a request with no body fields, and hands the reply to
     * FileInfoResultParser.
     */
    public static ApiResult getFileMetadata(Session session, String fileId)
            throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/files/" + fileId
                + "/metadata";
        SignedRequest request = new SignedRequest(0, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new FileInfoResultParser());
    }

    /**
     * Lists one folder's contents. Offset and count are boxed Longs so callers can pass null. The
     * query is assembled in the order filter, offset, count, orderby, order before the URL is
     * signed.
     */
    public static ApiResult listFolder(Session session, String dirId,
                                       String filter, Long offset, Long count, String orderBy, String order)
            throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/folders/" + dirId;
        UrlBuilder builder = new UrlBuilder(url);
        builder.appendQueryString("filter", filter);
        builder.appendQueryLong("offset", offset);
        builder.appendQueryLong("count", count);
        builder.appendQueryString("orderby", orderBy);
        builder.appendQueryString("order", order);
        // The URL is finished by UrlBuilder before the request is created, so the query parameters
        // are part of the URL the signature is computed over.
        SignedRequest request = new SignedRequest(0,
                builder.build());
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new FileListParser2());
    }

    /**
     * Deletes one file by id with method code 3. Unlike most parameterless calls, it reads the
     * reply through ErrorInfoParser.
     */
    public static ApiResult deleteFile(Session session, String fileId) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/files/" + fileId;
        SignedRequest request = new SignedRequest(3, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new ErrorInfoParser());
    }

    /**
     * Deletes several files in one group call. Each array is joined with commas, so for example
     * linkids {"a","b"} is sent as fileids "a,b" and sourcePath {"x","y"} as "x,y".
     */
    public static ApiResult deleteFiles(Session session, String[] linkids,
                                        String groupId, String sourceId, String[] sourcePath) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups/" + groupId
                + "/files_delete";
        SignedRequest request = new SignedRequest(1, url);
        request.put("fileids", (Object) HttpUtils.join(',', linkids));
        request.put("sourceid", (Object) sourceId);
        request.put("sourcepath", (Object) HttpUtils.join(',', sourcePath));
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new PermissionDeniedParser());
    }

    /**
     * Renames a file using method code 2, with the new name as the only body field; MessageParser
     * reads the reply.
     */
    public static ApiResult renameFile(Session session, String fileId,
                                       String name) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/files/" + fileId
                + "/rename";
        SignedRequest request = new SignedRequest(2, url);
        request.put("name", (Object) name);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new MessageParser());
    }

    /**
     * Fetches the version history of a file; the file id goes directly under /api/history/, and
     * PreVersionListParser reads the list.
     */
    public static ApiResult getHistoryRecord(Session session, String fileId) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/history/" + fileId;
        SignedRequest request = new SignedRequest(0, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new PreVersionListParser());
    }

    /**
     * Requests a preview URL and signs with a bare key pair rather than a session. The file id
     * goes out as fileid and the link id as sid, each through appendQueryIfNotEmpty.
     */
    public static ApiResult getPreview(AccessKeyPair oauth,
                                       String fileId, String linkId) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/files/preview";
        UrlBuilder builder = new UrlBuilder(url);
        builder.appendQueryIfNotEmpty("fileid", fileId);
        builder.appendQueryIfNotEmpty("sid", linkId);
        SignedRequest request = new SignedRequest(0,
                builder.build());
        request.applySignature(oauth);
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new PreviewUrlParser());
    }

    /**
     * Creates a note in a group. The name argument is sent under the key title, and content under
     * content.
     */
    public static ApiResult createNote(Session session, String groupId, String name, String content) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/notes";
        SignedRequest request = new SignedRequest(1, url);
        request.put("groupid", (Object) groupId);
        request.put("title", (Object) name);
        request.put("content", (Object) content);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new NoteParser());
    }

    /**
     * Deletes a note by id with method code 3 and reads the reply through ErrorMessageParser.
     */
    public static ApiResult deleteNote(Session session, String noteId) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/notes/" + noteId;
        SignedRequest request = new SignedRequest(3, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new ErrorMessageParser());
    }

    /**
     * Lists the caller's groups with a request that has no body fields; GroupListParser reads the
     * reply.
     */
    public static ApiResult listGroups(Session session) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups";
        SignedRequest request = new SignedRequest(0, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new GroupListParser());
    }

    /**
     * Creates a group at the same URL as listGroups, but with method code 1 and name and type
     * fields; GroupParser reads the result.
     */
    public static ApiResult createGroup(Session session, String groupName,
                                        String groupType) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups";
        SignedRequest request = new SignedRequest(1, url);
        request.put("name", (Object) groupName);
        request.put("type", (Object) groupType);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new GroupParser());
    }

    /**
     * Fetches one group; the sourceId argument is placed in the path where the group id goes, and
     * GroupInfoParser reads the reply.
     */
    public static ApiResult getGroup(Session session, String sourceId) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups/" + sourceId;

        SignedRequest request = new SignedRequest(0, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new GroupInfoParser());
    }

    /**
     * Fetches the caller's private group from a fixed path; GroupDetailParser reads the reply.
     */
    public static ApiResult getPrivateGroup(Session session) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups/private";
        SignedRequest request = new SignedRequest(0, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new GroupDetailParser());
    }

    /**
     * Joins a group with method code 0 and no body. joinGroupWithCode targets the same URL but
     * uses code 1 with a chkcode field.
     */
    public static ApiResult joinGroup(Session session, String groupId) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups/" + groupId
                + "/join";
        SignedRequest request = new SignedRequest(0, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new GroupSummaryParser());
    }

    /**
     * Joins a group by sending the verification code as chkcode with method code 1. No parser is
     * passed to handle.
     */
    public static ApiResult joinGroupWithCode(Session session, String groupId, String verify) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups/" + groupId
                + "/join";
        SignedRequest request = new SignedRequest(1, url);
        request.put("chkcode", (Object) verify);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(null);
    }

    /**
     * Leaves a group using method code 1 with an empty body; no parser is passed to handle.
     */
    public static ApiResult quitGroup(Session session, String groupId)
            throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups/" + groupId
                + "/quit";
        SignedRequest request = new SignedRequest(1, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(null);
    }

    /**
     * Fetches the join URL for a group, and LinkParser reads the reply.
     */
    public static ApiResult getGroupJoinUrl(Session session, String groupId) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups/" + groupId
                + "/join_url";
        SignedRequest request = new SignedRequest(0, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new LinkParser());
    }

    /**
     * Renames a group with method code 2, the same code renameFile uses, and the new name as the
     * only field.
     */
    public static ApiResult renameGroup(Session session, String groupId, String groupName) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups/" + groupId
                + "/rename";
        SignedRequest request = new SignedRequest(2, url);
        request.put("name", (Object) groupName);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(null);
    }

    /**
     * Fetches group-creation information for the session's user; CreationInfoListParser reads the
     * list.
     */
    public static ApiResult getGroupCreationInfos(Session session) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups/creationinfos";
        SignedRequest request = new SignedRequest(0, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new CreationInfoListParser());
    }

    /**
     * Deletes a group with method code 3 on the same URL that getGroup reads with code 0.
     */
    public static ApiResult deleteGroup(Session session, String groupId) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups/" + groupId;
        SignedRequest request = new SignedRequest(3, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(null);
    }

    /**
     * Same query layout as listFolder but addressed by group id, and read with FileListParser
     * instead of FileListParser2.
     */
    public static ApiResult listGroupFiles(Session session, String groupId,
                                           String filter, Long offset, Long count, String orderBy, String order) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups/" + groupId
                + "/files";
        UrlBuilder builder = new UrlBuilder(url);
        builder.appendQueryString("filter", filter);
        builder.appendQueryLong("offset", offset);
        builder.appendQueryLong("count", count);
        builder.appendQueryString("orderby", orderBy);
        builder.appendQueryString("order", order);
        SignedRequest request = new SignedRequest(0, builder.build());
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new FileListParser());
    }

    /**
     * Lists a group's cards. The mtime is a primitive long, so it can never be null, and it is
     * passed to appendQueryLongIf with a true flag; detail=1 is appended on every call.
     */
    public static ApiResult listGroupCards(Session session, String groupId,
                                           String filter, long mtime, Long count) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups/" + groupId
                + "/cards";
        UrlBuilder builder = new UrlBuilder(url);
        builder.appendQueryIf("filter", filter, true);
        builder.appendQueryLongIf("mtime", mtime, true);
        builder.appendQueryLong("count", count);
        builder.appendQueryLong("detail", 1L);
        SignedRequest request = new SignedRequest(0, builder.build());
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new CardListParser());
    }

    /**
     * Lists group members. It builds the URL with the Android Uri builder instead of UrlBuilder.
     * TextUtils.isEmpty is true for both null and "", so either leaves nickname off.
     * appendQueryParameter percent-encodes the value, so for example the filter "a b" is sent as
     * nickname=a%20b.
     */
    public static ApiResult listGroupMembers(Session session,
                                             String groupId, String filter) throws StateException {
        Uri uri = Uri.parse(QingSdk.getConfig().getServerUrl() + "/api/groups/" + groupId + "/members");
        Uri.Builder uriBuilder = uri.buildUpon();
        if (!TextUtils.isEmpty(filter)) {
            uriBuilder.appendQueryParameter("nickname", filter);
        }
        String url = uriBuilder.build().toString();
        SignedRequest request = new SignedRequest(0, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new MemberListParser());
    }

    /**
     * Fetches one card, appending filter through appendQueryIf with a true flag, and CardParser
     * reads the reply.
     */
    public static ApiResult getCard(Session session, String cardId,
                                    String filter) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/cards/" + cardId;
        UrlBuilder builder = new UrlBuilder(url);
        builder.appendQueryIf("filter", filter, true);
        SignedRequest request = new SignedRequest(0, builder.build());
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new CardParser());
    }

    /**
     * Fetches one member of a group; both ids go in the path, and MemberParser reads the reply.
     */
    public static ApiResult getGroupMember(Session session,
                                           String groupId, String memberId) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups/" + groupId + "/members/" + memberId;
        SignedRequest request = new SignedRequest(0, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new MemberParser());
    }

    /**
     * Sets a member's role using method code 2 on the member URL, with role as the only body
     * field.
     */
    public static ApiResult setMemberRole(Session session,
                                          String groupId, String memberId, String role) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups/" + groupId
                + "/members/" + memberId;
        SignedRequest request = new SignedRequest(2, url);
        request.put("role", (Object) role);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(null);
    }

    /**
     * Removes a member using method code 3 on the same member URL that setMemberRole and
     * getGroupMember use.
     */
    public static ApiResult removeGroupMember(Session session,
                                              String groupId, String memberId) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/groups/" + groupId
                + "/members/" + memberId;
        SignedRequest request = new SignedRequest(3, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(null);
    }

    /**
     * Lists shared links. Offset and count go through appendQueryLong, while filter, orderby and
     * order go through appendQueryIfNotEmpty, unlike listFolder, which uses appendQueryString for
     * them.
     */
    public static ApiResult listLinks(Session session, Long offset,
                                      Long count, String filter, String orderBy, String order) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/links";
        UrlBuilder builder = new UrlBuilder(url);
        builder.appendQueryLong("offset", offset);
        builder.appendQueryLong("count", count);
        builder.appendQueryIfNotEmpty("filter", filter);
        builder.appendQueryIfNotEmpty("orderby", orderBy);
        builder.appendQueryIfNotEmpty("order", order);
        SignedRequest request = new SignedRequest(0, builder.build());
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new LightLinkListParser());
    }

    /**
     * Fetches a link by id. getLinkInfo sends the identical request and differs only in reading
     * the reply with LightLinkInfoParser.
     */
    public static ApiResult getLink(Session session, String sourceId) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/links/" + sourceId;
        SignedRequest request = new SignedRequest(0, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new LightLinkParser());
    }

    /**
     * Same URL and method code as getLink, read through LightLinkInfoParser instead of
     * LightLinkParser.
     */
    public static ApiResult getLinkInfo(Session session, String sourceId) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/links/" + sourceId;
        SignedRequest request = new SignedRequest(0, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new LightLinkInfoParser());
    }

    /**
     * Updates a link with method code 1. When needVerify is false the body carries a chkcode field
     * set to the empty string; when it is true the body has no fields at all.
     */
    public static ApiResult updateLink(Session session, String sourceId, boolean needVerify) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/links/" + sourceId;
        SignedRequest request = new SignedRequest(1, url);
        if (!needVerify) {
            request.put("chkcode", (Object) "");
        }
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new LightLinkExistParser());
    }

    /**
     * Adds the caller as a member of a link, sending chkcode only when password is neither null
     * nor empty.
     */
    public static ApiResult addLinkMember(Session session, String sourceId, String password) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/links/" + sourceId + "/members";
        SignedRequest request = new SignedRequest(1, url);
        if (!TextUtils.isEmpty(password)) {
            request.put("chkcode", (Object) password);
        }
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new LightLinkCheckParser());
    }

    /**
     * Sends the same request as addLinkMember, with chkcode added under the same rule, but reads
     * the reply through LightLinkCheckFallbackParser.
     */
    public static ApiResult joinLink(Session session, String linkId, String chkcode) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/links/" + linkId + "/members";
        SignedRequest request = new SignedRequest(1, url);
        if (!TextUtils.isEmpty(chkcode)) {
            request.put("chkcode", (Object) chkcode);
        }
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new LightLinkCheckFallbackParser());
    }

    /**
     * Deletes a link with method code 3; removeLink builds exactly the same request and also
     * passes no parser.
     */
    public static ApiResult deleteLink(Session session, String linkId) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/links/" + linkId;
        SignedRequest request = new SignedRequest(3, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(null);
    }

    /**
     * Identical in URL, method code, signing and null parser to deleteLink.
     */
    public static ApiResult removeLink(Session session, String linkId) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/links/" + linkId;
        SignedRequest request = new SignedRequest(3, url);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(null);
    }

    /**
     * Uses the opposite condition to updateLink: the empty chkcode field is put only when
     * needVerify is true. The method code is 2, and ChkcodeParser reads the reply.
     */
    public static ApiResult checkLinkCode(Session session, String linkId, boolean needVerify) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/links/" + linkId
                + "/chkcode";
        SignedRequest request = new SignedRequest(2, url);
        if (needVerify) {
            request.put("chkcode", (Object) "");
        }
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new ChkcodeParser());
    }

    /**
     * Builds the same request as checkLinkCode under the same needVerify rule, and reads the reply
     * with ChkcodeTextParser instead.
     */
    public static ApiResult refreshLinkCode(Session session, String linkId, boolean needVerify) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/links/" + linkId
                + "/chkcode";
        SignedRequest request = new SignedRequest(2, url);
        if (needVerify) {
            request.put("chkcode", (Object) "");
        }
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new ChkcodeTextParser());
    }

    /**
     * Lists remarks on a card. The offsetId argument goes out under the query key id, and filter
     * and id are both passed through appendQueryIf with a true flag.
     */
    public static ApiResult listCardRemarks(Session session, String cardId,
                                            String filter, String offsetId, Long count) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/cards/" + cardId
                + "/remarks";
        UrlBuilder builder = new UrlBuilder(url);
        builder.appendQueryIf("filter", filter, true);
        builder.appendQueryIf("id", offsetId, true);
        builder.appendQueryLong("count", count);
        SignedRequest request = new SignedRequest(0, builder.build());
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new RemarkListParser());
    }

    /**
     * Adds a remark to a card. The card id, parent remark id and content all go in the body of a
     * request to a fixed /api/remarks path.
     */
    public static ApiResult addRemark(Session session, String cardId,
                                      String parentId, String content) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/remarks";
        SignedRequest request = new SignedRequest(1, url);
        request.put("cardid", (Object) cardId);
        request.put("parentid", (Object) parentId);
        request.put("content", (Object) content);
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new RemarkParser());
    }

    /**
     * Lists received messages. Unlike the other paged calls, count here is a String added through
     * appendQueryString, and beginId is sent as id.
     */
    public static ApiResult listReceivedMessages(Session session, String filter, String beginId, String count) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/messages/received";
        UrlBuilder builder = new UrlBuilder(url);
        builder.appendQueryString("filter", filter);
        builder.appendQueryString("id", beginId);
        builder.appendQueryString("count", count);
        SignedRequest request = new SignedRequest(0, builder.build());
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new MessageListParser());
    }

    /**
     * Same query layout as listReceivedMessages on the sent path, read through MessageListV2Parser
     * instead of MessageListParser.
     */
    public static ApiResult listSentMessages(Session session, String filter, String beginId, String count) throws StateException {
        String url = QingSdk.getConfig().getServerUrl() + "/api/messages/sent";
        UrlBuilder builder = new UrlBuilder(url);
        builder.appendQueryString("filter", filter);
        builder.appendQueryString("id", beginId);
        builder.appendQueryString("count", count);
        SignedRequest request = new SignedRequest(0, builder.build());
        request.applySignature(session.getKeyPair());
        ApiResponse response = (ApiResponse) getClient().perform(request);
        return response.handle(new MessageListV2Parser());
    }
}
