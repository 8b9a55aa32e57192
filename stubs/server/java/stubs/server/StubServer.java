/*
 * Stand-in for the app's server (test and development use only). It serves the /api endpoints
 * the client calls (api/QingApi), checks each session signature, keeps its state in memory and
 * file bytes in blocks under a temporary folder, and serves block transfers, avatars, image
 * thumbnails and the update check. It listens on 127.0.0.1 only.
 *
 * In-process:  StubServer server = StubServer.start(0);
 *              String sessionJson = server.createUser("alice");   // Session.fromJson reads it
 *              QingSdk.getConfig().setServerUrl(server.getBaseUrl());
 * Standalone:  java -cp target/test-classes stubs.server.StubServer <port> [nickname...]
 */
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** One /api endpoint. */
    private interface Endpoint {
        Map<String, Object> handle(Store.Call call) throws IOException;
    }

    private static final class Route {
        final String method;
        final String[] parts; // "*" matches one path segment
        final Endpoint endpoint;

        Route(String method, String path, Endpoint endpoint) {
            this.method = method;
            this.parts = path.substring(1).split("/");
            this.endpoint = endpoint;
        }

        /** The wildcard segments, or null when the path does not match. */
        List<String> match(String method, String[] segs) {
            if (!this.method.equals(method) || segs.length != parts.length) {
                return null;
            }
            List<String> args = new ArrayList<String>();
            for (int i = 0; i < parts.length; i++) {
                if ("*".equals(parts[i])) {
                    args.add(segs[i]);
                } else if (!parts[i].equals(segs[i])) {
                    return null;
                }
            }
            return args;
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final List<Route> routes = new ArrayList<Route>();
    private volatile File updateApk;

    private StubServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
        addRoutes();
    }

    // ------------------------------------------------------------------ public API

    /** Starts a server on 127.0.0.1:port (0 = any free port) with its own temporary block folder. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        File dir = Files.createTempDirectory("qing-stub-server").toFile();
        final StubServer server = new StubServer(http, pool, new Store(new BlockStore(dir)));
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                server.dispatch(ex);
            }
        });
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:8080"; the value for QingSdk.getConfig().setServerUrl. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * Creates a user with its personal space and returns what a login returns: JSON with
     * result, user {UserInfo keys}, accessid and secretkey (auth/Session.fromJson reads it).
     */
    public String createUser(String nickname) {
        return Json.write(store.createUser(nickname, getBaseUrl()));
    }

    /** A further login of an existing user (e.g. after logout): a new key pair, same JSON form. */
    public String login(String userId) {
        return Json.write(store.newSession(userId, getBaseUrl()));
    }

    /** Marks a user as paid (or not), which team and advanced groups need ("userUnpaid"). */
    public void setPaid(String userId, boolean paid) {
        store.setPaid(userId, paid);
    }

    /** Publishes an APK for the update check (GET /update?type=android); null withdraws it. */
    public void publishUpdate(File apk) {
        updateApk = apk;
    }

    /** Stops serving and deletes the temporary block folder. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        store.blocks.delete();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final StubServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("base url: " + server.getBaseUrl());
        for (int i = 1; i < Math.max(2, args.length); i++) {
            System.out.println("session: " + server.createUser(i < args.length ? args[i] : "tester"));
        }
        System.out.println("serving until killed");
    }

    // ------------------------------------------------------------------ routing

    private void addRoutes() {
        final Store s = store;
        route("DELETE", "/api/users/logout", s::logout);
        route("POST", "/api/users/auth/sso", s::sso);

        route("GET", "/api/groups", s::listGroups);
        route("POST", "/api/groups", s::createGroup);
        route("GET", "/api/groups/private", s::privateGroup);
        route("GET", "/api/groups/creationinfos", s::creationInfos);
        route("GET", "/api/groups/*", s::getGroup);
        route("DELETE", "/api/groups/*", s::deleteGroup);
        route("GET", "/api/groups/*/join", s::previewJoin);
        route("POST", "/api/groups/*/join", s::joinGroup);
        route("POST", "/api/groups/*/quit", s::quitGroup);
        route("GET", "/api/groups/*/join_url", s::joinUrl);
        route("PUT", "/api/groups/*/rename", s::renameGroup);
        route("GET", "/api/groups/*/members", s::listMembers);
        route("GET", "/api/groups/*/members/*", s::getMember);
        route("PUT", "/api/groups/*/members/*", s::setRole);
        route("DELETE", "/api/groups/*/members/*", s::removeMember);
        route("GET", "/api/groups/*/files", s::listGroupFiles);
        route("POST", "/api/groups/*/folders", s::createFolder);
        route("POST", "/api/groups/*/files_blocked", s::commitFile);
        route("POST", "/api/groups/*/files_delete", s::deleteFiles);
        route("GET", "/api/groups/*/cards", s::listCards);

        route("POST", "/api/files/upload/request", s::requestUpload);
        route("POST", "/api/files/new_empty", s::createEmptyFile);
        route("GET", "/api/files/*/download", s::download);
        route("GET", "/api/files/*/metadata", s::metadata);
        route("PUT", "/api/files/*/rename", s::renameFile);
        route("DELETE", "/api/files/*", s::deleteFile);
        route("GET", "/api/folders/*", s::listFolder);
        route("GET", "/api/history/*", s::history);
        route("GET", "/api/history/*/download", s::historyDownload);

        route("POST", "/api/notes", s::createNote);
        route("DELETE", "/api/notes/*", s::deleteNote);
        route("GET", "/api/cards/*", s::getCard);
        route("GET", "/api/cards/*/remarks", s::listRemarks);
        route("POST", "/api/remarks", s::addRemark);
        route("GET", "/api/messages/received", c -> s.listMessages(c, false));
        route("GET", "/api/messages/sent", c -> s.listMessages(c, true));

        route("GET", "/api/links", s::listLinks);
        route("GET", "/api/links/*", s::getLink);
        route("POST", "/api/links/*", s::openLink);
        route("DELETE", "/api/links/*", s::deleteLink);
        route("POST", "/api/links/*/members", s::joinLink);
        route("PUT", "/api/links/*/chkcode", s::linkCode);
    }

    private void route(String method, String path, Endpoint endpoint) {
        routes.add(new Route(method, path, endpoint));
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/api/")) {
                api(ex);
            } else if ("POST".equals(method) && path.equals("/storage/upload_block_chunk")) {
                byte[] body = readBody(ex);
                sendJson(ex, 200, store.blocks.receiveChunk(query(ex), body));
            } else if ("GET".equals(method) && path.startsWith("/storage/block/")) {
                serveBlock(ex, path.substring("/storage/block/".length()).split("/"));
            } else if ("GET".equals(method) && path.matches("/avatar/\\d+\\.png")) {
                String id = path.substring("/avatar/".length(), path.length() - 4);
                if (store.user(id) == null) {
                    sendJson(ex, 404, Json.obj("result", "NotFound", "msg", "no such user"));
                } else {
                    sendBytes(ex, 200, "image/png", Png.solid(48, 0x404040 | (id.hashCode() & 0x7F7F7F)));
                }
            } else if ("GET".equals(method) && path.startsWith("/thumbnail/")) {
                serveThumbnail(ex, path.substring("/thumbnail/".length()));
            } else if ("GET".equals(method) && path.equals("/update")) {
                File apk = updateApk;
                String url = apk == null ? "" : "http://" + host(ex) + "/update/" + apk.getName();
                sendJson(ex, 200, Json.obj("url", url));
            } else if ("GET".equals(method) && path.startsWith("/update/")) {
                File apk = updateApk;
                if (apk == null || !path.equals("/update/" + apk.getName())) {
                    sendJson(ex, 404, Json.obj("result", "NotFound", "msg", "no update published"));
                } else {
                    sendFile(ex, "application/vnd.android.package-archive", apk);
                }
            } else {
                sendJson(ex, 404, Json.obj("result", "NotFound", "msg", method + " " + path));
            }
        } catch (Exception e) {
            try {
                sendJson(ex, 500, Json.obj("result", "ServerError", "msg", String.valueOf(e)));
            } catch (IOException ignored) {
                // the response was already under way
            }
        } finally {
            ex.close();
        }
    }

    /** Signed JSON API: check the signature, route, wrap the payload in the envelope. */
    private void api(HttpExchange ex) throws IOException {
        byte[] body = readBody(ex);
        Headers h = ex.getRequestHeaders();
        String rawPath = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();

        // Authorization: WPS-2:<accessId>:<sha1hex(secret + Content-MD5 + Content-Type + Date)>
        String auth = h.getFirst("Authorization");
        String[] parts = auth == null ? new String[0] : auth.split(":", 3);
        String[] key = parts.length == 3 && "WPS-2".equals(parts[0]) ? store.key(parts[1]) : null;
        if (key == null) {
            sendJson(ex, 401, Json.obj("result", "InvalidSignature", "msg", "unknown or missing access id"));
            return;
        }
        String md5 = Crypto.md5Hex(body.length > 0 ? body
                : (rawPath + (rawQuery == null ? "" : "?" + rawQuery)).getBytes(StandardCharsets.UTF_8));
        String sentMd5 = h.getFirst("Content-MD5");
        String contentType = h.getFirst("Content-Type") == null ? "" : h.getFirst("Content-Type");
        String date = h.getFirst("Date") == null ? "" : h.getFirst("Date");
        String expected = Crypto.sha1Hex(key[1] + md5 + contentType + date);
        if ((sentMd5 != null && !sentMd5.equalsIgnoreCase(md5)) || !expected.equalsIgnoreCase(parts[2])) {
            sendJson(ex, 401, Json.obj("result", "InvalidSignature", "msg", "signature does not match"));
            return;
        }

        String[] segs = rawPath.substring(1).split("/");
        for (int i = 0; i < segs.length; i++) {
            segs[i] = decode(segs[i]);
        }
        String method = ex.getRequestMethod();
        Route route = null;
        List<String> args = null;
        for (Route r : routes) {
            args = r.match(method, segs);
            if (args != null) {
                route = r;
                break;
            }
        }
        if (route == null) {
            sendJson(ex, 404, Json.obj("result", "NotFound", "msg", method + " " + rawPath));
            return;
        }
        Map<String, Object> reply = Json.obj("result", "ok", "msg", "");
        try {
            Map<String, Object> json;
            try {
                json = Json.parseObject(new String(body, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw Store.err("InvalidArgument", "body is not a JSON object");
            }
            Store.Call call = new Store.Call(args, query(ex), json, store.user(key[0]), parts[1],
                    "http://" + host(ex));
            reply.putAll(route.endpoint.handle(call));
        } catch (Store.ApiError e) {
            reply.put("result", e.result);
            reply.put("msg", e.getMessage());
            if (e.payload != null) {
                reply.putAll(e.payload);
            }
        }
        sendJson(ex, 200, reply);
    }

    /** The host:port the client used, so handed-out URLs work through any forwarding. */
    private String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host;
    }

    /** GET /storage/block/{ticket}/{index}, honouring "Range: bytes=start-[end]". */
    private void serveBlock(HttpExchange ex, String[] ticketAndIndex) throws IOException {
        Object[] block = ticketAndIndex.length == 2
                ? store.blocks.blockForTicket(ticketAndIndex[0], ticketAndIndex[1]) : null;
        if (block == null) {
            sendJson(ex, 404, Json.obj("result", "NotFound", "msg", "no such block"));
            return;
        }
        File f = (File) block[0];
        long size = f.length();
        long start = 0;
        long end = size - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (!m.matches() || Long.parseLong(m.group(1)) >= size) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                sendJson(ex, 416, Json.obj("result", "RangeNotSatisfiable", "msg", range));
                return;
            }
            start = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(m.group(2)));
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        long length = Math.max(0, end - start + 1);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(range != null ? 206 : 200, length == 0 ? -1 : length);
        OutputStream out = ex.getResponseBody();
        BlockStore.streamEncrypted(f, (String) block[1], start, length, out);
        out.close();
    }

    private void serveThumbnail(HttpExchange ex, String fileId) throws IOException {
        BlockStore.Stored body = store.thumbnail(fileId);
        if (body == null) {
            sendJson(ex, 404, Json.obj("result", "NotFound", "msg", "no thumbnail"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, body.size == 0 ? -1 : body.size);
        OutputStream out = ex.getResponseBody();
        InputStream in = store.blocks.open(body);
        try {
            copy(in, out);
        } finally {
            in.close();
            out.close();
        }
    }

    // ------------------------------------------------------------------ HTTP helpers

    private static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        copy(ex.getRequestBody(), buf);
        return buf.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[65536];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!q.containsKey(k)) {
                q.put(k, v);
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void sendJson(HttpExchange ex, int status, Map<String, Object> json) throws IOException {
        sendBytes(ex, status, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static void sendFile(HttpExchange ex, String type, File f) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
        OutputStream out = ex.getResponseBody();
        InputStream in = new FileInputStream(f);
        try {
            copy(in, out);
        } finally {
            in.close();
            out.close();
        }
    }
}
