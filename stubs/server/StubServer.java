// Stand-in for the app's backend server, used by tests and the start command.
// A small HTTP server (com.sun.net.httpserver, bound to 127.0.0.1 only) that answers the app's 52
// API calls from in-memory state (Db, seeded from /server/seed.json) and serves placeholder media
// (PNG covers/avatars, dummy mp4/mp3 bodies) and small HTML pages under its own base URL.
//   StubServer s = StubServer.start(0);   // 0 = any free port
//   s.baseUrl();  s.db().smsCode("9876543210");  s.stop();
//   java -cp gson.jar:<classes> server.StubServer 8080
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StubServer {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** Failure result codes (besides the app's own "40000" = session expired). */
    static final String E_PARAM = "10001", E_LOGIN = "10002", E_CODE = "10003", E_NOT_FOUND = "10004",
            E_DENIED = "10005", E_EXPIRED = "40000";

    private final HttpServer http;
    private final ExecutorService pool;
    private volatile Db db;
    private final int port;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, byte[]> pngCache = new HashMap<String, byte[]>();
    private int uploadCounter;
    /** Print one line per request on stdout (on for the start command). */
    public volatile boolean verbose;

    private StubServer(HttpServer http, ExecutorService pool, Db db) {
        this.http = http;
        this.pool = pool;
        this.db = db;
        this.port = http.getAddress().getPort();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with fresh state from the seed file. */
    public static StubServer start(int port) throws IOException {
        Db db = Db.seeded();
        // Binds to the loopback address only and starts from the seed file each time, so nothing a
        // test changes survives stop(); the app's real backend keeps its accounts, videos and
        // messages between runs.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        final StubServer s = new StubServer(http, pool, db);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) {
                s.handle(ex);
            }
        });
        http.setExecutor(pool);
        http.start();
        return s;
    }


    public String baseUrl() { return "http://127.0.0.1:" + port + "/"; }

    /** The live in-memory state. Synchronize on it while reading or changing it from a test. */
    public Db db() { return db; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] a) throws Exception {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8080;
        final StubServer s = start(port);
        s.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() { s.stop(); }
        });
        System.out.println("Stand-in backend listening on " + s.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    // =============================================================== plumbing

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        final int http;

        ApiError(String code, String message) { this(code, message, 200); }

        ApiError(String code, String message, int http) {
            super(message);
            this.code = code;
            this.http = http;
        }
    }

    static final class Part {
        String name, filename, type;
        byte[] data;
    }

    static final class Req {
        String method, path, base;
        List<String> seg;
        final Map<String, String> p = new HashMap<String, String>();
        JsonObject json;
        final Map<String, Part> parts = new HashMap<String, Part>();

        String get(String k) { return p.get(k); }

        String need(String k) {
            String v = p.get(k);
            if (blank(v)) throw new ApiError(E_PARAM, "missing parameter: " + k);
            return v.trim();
        }

        int i(String k, int def) {
            try { return Integer.parseInt(p.get(k).trim()); } catch (Exception e) { return def; }
        }

        long l(String k, long def) {
            try { return Long.parseLong(p.get(k).trim()); } catch (Exception e) { return def; }
        }
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private void handle(HttpExchange ex) {
        String method = ex.getRequestMethod();
        String rawPath = rawPath(ex.getRequestURI());
        int status = 200;
        try {
            List<String> seg = new ArrayList<String>();
            for (String s : rawPath.split("/")) if (!s.isEmpty()) seg.add(decode(s));
            String base = baseFor(ex);
            if (!seg.isEmpty() && (seg.get(0).equals("media") || seg.get(0).equals("pages"))) {
                status = serveStatic(ex, seg, base);
                return;
            }
            Req r = parse(ex, seg, base);
            JsonElement data;
            synchronized (db) {
                data = route(r);
            }
            send(ex, 200, reply(true, "0", "ok", data));
        } catch (ApiError e) {
            status = e.http;
            send(ex, e.http, reply(false, e.code, e.getMessage(), null));
        } catch (Throwable t) {
            t.printStackTrace();
            status = 500;
            send(ex, 500, reply(false, "500", "stand-in server error: " + t, null));
        } finally {
            if (verbose) System.out.println(method + " " + ex.getRequestURI() + " -> " + status);
            ex.close();
        }
    }

    /** Path as sent; a target like "//v1/feed" (empty user id) must not be read as a host name. */
    private static String rawPath(java.net.URI uri) {
        String raw = uri.toString();
        if (uri.getScheme() != null) return uri.getRawPath() == null ? "/" : uri.getRawPath();
        int q = raw.indexOf('?');
        return q < 0 ? raw : raw.substring(0, q);
    }

    private String reply(boolean ok, String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", ok);
        o.addProperty("resultCode", code);
        o.addProperty("resultMessage", msg);
        if (data != null) o.add("data", data);
        return gson.toJson(o);
    }

    private void send(HttpExchange ex, int status, String json) {
        sendBytes(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] body) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
            if (!head && body.length > 0) {
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        } catch (IOException ignored) {
            // client went away
        }
    }

    private String baseFor(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host != null && host.matches("[A-Za-z0-9.\\-\\[\\]:]+")) return "http://" + host + "/";
        return baseUrl();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = decode(eq < 0 ? kv : kv.substring(0, eq));
            String v = eq < 0 ? "" : decode(kv.substring(eq + 1));
            into.put(k, v);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private Req parse(HttpExchange ex, List<String> seg, String base) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.seg = seg;
        r.path = join(seg, 0, seg.size());
        r.base = base;
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (body.length > 0) {
            if (type.contains("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.p);
            } else if (type.contains("application/json")) {
                JsonElement e;
                try {
                    e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException bad) {
                    throw new ApiError(E_PARAM, "invalid JSON body");
                }
                if (!e.isJsonObject()) throw new ApiError(E_PARAM, "JSON body must be an object");
                r.json = e.getAsJsonObject();
                for (Map.Entry<String, JsonElement> m : r.json.entrySet()) {
                    if (m.getValue().isJsonPrimitive()) r.p.put(m.getKey(), m.getValue().getAsString());
                }
            } else if (type.contains("multipart/form-data")) {
                parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body, r);
            }
        }
        return r;
    }

    private static void parseMultipart(String contentType, byte[] body, Req r) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
        }
        if (boundary == null) throw new ApiError(E_PARAM, "multipart body without boundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            Part part = new Part();
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            for (String h : headers.split("\r\n")) {
                String lower = h.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = headerParam(h, "name");
                    part.filename = headerParam(h, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.type = h.substring(h.indexOf(':') + 1).trim();
                }
            }
            int dataEnd = next - 2; // CRLF before the next delimiter
            part.data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, part.data, 0, part.data.length);
            if (part.name != null) {
                r.parts.put(part.name, part);
                if (part.filename == null) r.p.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String header, String key) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) return piece.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String join(List<String> seg, int from, int to) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < to; i++) {
            if (b.length() > 0) b.append('/');
            b.append(seg.get(i));
        }
        return b.toString();
    }

    private static void method(Req r, String m) {
        if (!m.equals(r.method)) throw new ApiError("405", r.method + " not allowed on /" + r.path + ", use " + m, 405);
    }

    /** True when the path ends with these segments, preceded by at most one (user id) segment. */
    private static boolean suffix(Req r, String... tail) {
        int n = r.seg.size(), k = tail.length;
        if (n < k || n > k + 1) return false;
        for (int i = 0; i < k; i++) if (!r.seg.get(n - k + i).equals(tail[i])) return false;
        return true;
    }

    /** The leading user-id segment of a suffix route ("" when it was empty). */
    private static String lead(Req r, int tailLength) {
        return r.seg.size() > tailLength ? r.seg.get(0) : "";
    }

    // =============================================================== routing

    private JsonElement route(Req r) {
        String p = r.path;
        List<String> s = r.seg;
        // ---- fixed paths
        if (p.equals("user/accounts/sendSms")) { method(r, "POST"); return sendSms(r); }
        if (p.equals("user/accounts/bindMobile")) { method(r, "POST"); return bindMobile(r); }
        if (p.equals("user/accounts/m/login")) { method(r, "POST"); return mobileLogin(r); }
        if (p.equals("user/accounts/g/login")) { method(r, "POST"); return providerLogin(r, "g"); }
        if (p.equals("user/accounts/f/login")) { method(r, "POST"); return providerLogin(r, "f"); }
        if (p.equals("user/accounts/profile/upd")) { method(r, "POST"); return updateProfile(r); }
        if (p.equals("user/accounts/profile/getById")) { method(r, "GET"); return profile(r); }
        if (p.equals("user/accounts/profile/getRecentUsers")) { method(r, "POST"); return recentUsers(r); }
        if (p.equals("user/comments/delete")) { method(r, "POST"); return deleteComment(r); }
        if (p.equals("flow/play/savePlayRate")) { method(r, "POST"); return savePlayRate(r); }
        if (p.equals("flow/tag/hashTag/get")) { method(r, "GET"); return hashTags(r); }
        if (p.equals("hashTag/hotVideos")) { method(r, "GET"); return hashTagVideos(r, true); }
        if (p.equals("hashTag/lastestVideos")) { method(r, "GET"); return hashTagVideos(r, false); }
        if (p.equals("hashTag/trend")) { method(r, "GET"); return hashTagTrend(r); }
        if (p.equals("hashTag/trend/entry")) { method(r, "GET"); return db.trend.deepCopy(); }
        if (p.equals("music/get")) { method(r, "GET"); return music(r); }
        if (p.equals("music/hotVideos")) { method(r, "GET"); return musicVideos(r, true); }
        if (p.equals("music/lastestVideos")) { method(r, "GET"); return musicVideos(r, false); }
        if (p.equals("user/follow/followList")) { method(r, "POST"); return relationList(r, true); }
        if (p.equals("user/follow/fansList")) { method(r, "POST"); return relationList(r, false); }
        if (p.equals("user/follow/follow")) { method(r, "POST"); return follow(r, true); }
        if (p.equals("user/follow/unfollow")) { method(r, "POST"); return follow(r, false); }
        if (p.equals("user/follow/batchFollow")) { method(r, "POST"); return batchFollow(r); }
        if (p.equals("user/follow/followSortList")) { method(r, "GET"); return followSortList(r); }
        if (p.equals("user/follow/profile/getCelebrity")) { method(r, "GET"); return celebrities(r, r.i("index", 0), size(r, "pageSize", 9)); }
        if (p.equals("user/follow/refresh/getCelebrities")) { method(r, "GET"); return celebrities(r, r.i("rmdPageIndex", 0), CELEBRITY_BATCH); }
        if (p.equals("user/message/approveCount")) { method(r, "POST"); return approveCount(r); }
        if (p.equals("user/message/approveMessage")) { method(r, "POST"); return approveMessage(r); }
        if (p.equals("user/message/getMsgPushList")) { method(r, "GET"); return officialMessages(r); }
        if (p.equals("user/message/fans")) { method(r, "POST"); return messageList(r, Db.MSG_FOLLOW); }
        if (p.equals("user/message/likes")) { method(r, "POST"); return messageList(r, Db.MSG_LIKE); }
        if (p.equals("user/message/atMe")) { method(r, "POST"); return messageList(r, Db.MSG_AT_ME); }
        if (p.equals("user/message/comment")) { method(r, "POST"); return messageList(r, Db.MSG_COMMENT); }
        if (p.equals("user/message/getFlowUpdateCount")) { method(r, "GET"); return flowUpdateCount(r); }
        if (p.equals("tsmessage/user-push-device/report")) { method(r, "POST"); return reportPushToken(r); }
        // ---- paths with an id in the middle
        if (s.size() == 4 && s.get(0).equals("user") && s.get(1).equals("accounts")) {
            if (s.get(3).equals("logout")) { method(r, "POST"); return logout(r, s.get(2)); }
            if (s.get(3).equals("avatar")) { method(r, "POST"); return uploadAvatar(r, s.get(2)); }
        }
        if (s.size() == 4 && s.get(0).equals("user") && s.get(1).equals("comments")) {
            if (s.get(3).equals("listV2")) { method(r, "GET"); return comments(r, s.get(2)); }
            if (s.get(3).equals("v2")) { method(r, "POST"); return postComment(r, s.get(2)); }
        }
        if (s.size() == 4 && s.get(0).equals("user") && s.get(1).equals("votes")) {
            method(r, "POST");
            return vote(r, s.get(2), s.get(3));
        }
        // ---- paths led by a user id (which may be empty)
        if (suffix(r, "v1", "feed")) { method(r, "GET"); return feed(r, lead(r, 2)); }
        if (suffix(r, "item", "get")) { method(r, "GET"); return item(r, lead(r, 2)); }
        if (suffix(r, "likes", "v2")) { method(r, "GET"); return likedVideos(r, lead(r, 2), lead(r, 2)); }
        if (suffix(r, "likes", "v3")) { method(r, "GET"); return likedVideos(r, lead(r, 2), r.get("user")); }
        if (suffix(r, "video", "postV2")) { method(r, "GET"); return ownPosts(r, lead(r, 2)); }
        if (suffix(r, "video", "visibleSet")) { method(r, "POST"); return setVisibility(r, lead(r, 2)); }
        if (suffix(r, "video", "deleteV2")) { method(r, "POST"); return deleteVideo(r, lead(r, 2)); }
        if (suffix(r, "getFollowFlowList")) { method(r, "GET"); return followFlow(r, lead(r, 1)); }
        if (suffix(r, "post")) { method(r, "GET"); return otherPosts(r, lead(r, 1)); }
        throw new ApiError("404", "no such endpoint: " + r.method + " /" + p, 404);
    }

    // =============================================================== sessions and common helpers

    /** User id of the sToken; null when blank and not required; 40000 when unknown or ended. */
    private Long session(String token, boolean required) {
        if (blank(token)) {
            if (required) throw new ApiError(E_LOGIN, "please log in first (no sToken)");
            return null;
        }
        Long u = db.userIdForToken(token.trim());
        if (u == null) throw new ApiError(E_EXPIRED, "session expired, please log in again");
        return u;
    }

    private Long session(Req r, boolean required) { return session(r.get("sToken"), required); }

    /** The id the client claims to be (userId, tid, user) must be the session's user. */
    private static void sameUser(Long session, String claimed) {
        if (session != null && !blank(claimed) && !claimed.trim().equals(String.valueOf(session))) {
            throw new ApiError(E_DENIED, "sToken belongs to user " + session + ", not " + claimed.trim());
        }
    }

    /** A known user's id from a string, else null (guests send device ids). */
    private Long knownUser(String id) {
        if (blank(id)) return null;
        try {
            long v = Long.parseLong(id.trim());
            return db.users.containsKey(v) ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Db.User needUser(String id) {
        Long u = knownUser(id);
        if (u == null) throw new ApiError(E_NOT_FOUND, "user not found: " + id);
        return db.users.get(u);
    }

    private Db.Video needVideo(String id) {
        Db.Video v = db.video(blank(id) ? null : id.trim());
        if (v == null) throw new ApiError(E_NOT_FOUND, "video not found: " + id);
        return v;
    }

    private static int size(Req r, String key, int def) {
        int n = r.i(key, def);
        return n <= 0 ? def : Math.min(n, 100);
    }

    private static <T> List<T> slice(List<T> list, int from, int n) {
        if (from >= list.size() || from < 0) return new ArrayList<T>();
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + n)));
    }

    /** Whether viewer may see v in lists: public and not banned, or viewer is the owner. */
    private static boolean listable(Db.Video v, String viewer) {
        if (viewer != null && viewer.trim().equals(String.valueOf(v.owner))) return true;
        return v.privacySet != 0 && v.auditStatus != 0;
    }

    private static final Comparator<Db.Video> NEWEST = new Comparator<Db.Video>() {
        public int compare(Db.Video a, Db.Video b) {
            if (a.publishAt != b.publishAt) return a.publishAt > b.publishAt ? -1 : 1;
            return b.id.compareTo(a.id);
        }
    };

    private static final Comparator<Db.Video> HOTTEST = new Comparator<Db.Video>() {
        public int compare(Db.Video a, Db.Video b) {
            if (a.votes != b.votes) return a.votes > b.votes ? -1 : 1;
            return NEWEST.compare(a, b);
        }
    };

    /** Page of sorted videos after the one whose id (or mediaId) is cursor; "", "0" = first page. */
    private static List<Db.Video> afterId(List<Db.Video> sorted, String cursor, int n) {
        int start = 0;
        if (!blank(cursor) && !"0".equals(cursor.trim())) {
            start = -1;
            for (int i = 0; i < sorted.size(); i++) {
                Db.Video v = sorted.get(i);
                if (cursor.trim().equals(v.id) || cursor.trim().equals(v.mediaId)) start = i + 1;
            }
            if (start < 0) return new ArrayList<Db.Video>();
        }
        return slice(sorted, start, n);
    }

    private JsonArray videoArray(List<Db.Video> list, String viewer, String base) {
        JsonArray a = new JsonArray();
        for (Db.Video v : list) a.add(videoJson(v, viewer, base));
        return a;
    }

    private static long numericId(Db.Video v) {
        try { return Long.parseLong(v.id); } catch (NumberFormatException e) { return 0; }
    }

    // ---- URLs (all point at this server)

    private String avatarUrl(Db.User u, String base) {
        if (u == null) return base + "media/avatar/0.png";
        if (u.avatar == null) return base + "media/avatar/" + u.id + ".png";
        if (u.avatar.startsWith("/")) return base + u.avatar.substring(1);
        return u.avatar;
    }

    private static String coverUrl(String mediaId, String base) { return base + "media/cover/" + mediaId + ".png"; }

    private static String absolute(String link, String base) {
        return link != null && link.startsWith("/") ? base + link.substring(1) : link;
    }

    // =============================================================== JSON beans

    private JsonObject videoJson(Db.Video v, String viewer, String base) {
        Db.User o = db.users.get(v.owner);
        JsonObject j = new JsonObject();
        j.addProperty("id", v.id);
        j.addProperty("mediaId", v.mediaId);
        j.addProperty("type", "medias");
        j.addProperty("cateId", 0);
        j.addProperty("owner", v.owner);
        j.addProperty("ownerName", o == null ? "" : o.nick);
        j.addProperty("nick", o == null ? "" : o.nick);
        j.addProperty("avatar", avatarUrl(o, base));
        j.addProperty("title", v.title);
        j.addProperty("description", v.description);
        j.addProperty("publishStatus", 1);
        j.addProperty("publishAt", String.valueOf(v.publishAt));
        j.addProperty("status", 1);
        j.addProperty("privacySet", v.privacySet);
        j.addProperty("auditStatus", v.auditStatus);
        j.addProperty("views", v.views);
        j.addProperty("votes", v.votes);
        j.addProperty("shares", v.shares);
        j.addProperty("comments", v.comments);
        j.addProperty("downloads", v.downloads);
        j.addProperty("duration", String.valueOf(v.duration));
        j.addProperty("format", "mp4");
        j.addProperty("size", String.valueOf(VIDEO_BYTES.length));
        j.addProperty("bitrate", "800");
        j.addProperty("fps", "30");
        j.addProperty("width", v.width);
        j.addProperty("height", v.height);
        j.addProperty("file", base + "media/video/" + v.mediaId + ".mp4");
        j.addProperty("snapshats", coverUrl(v.mediaId, base));
        // The app downloads and exports the share URL as the video file (with the watermark, on the real backend).
        j.addProperty("shareUrl", base + "media/video/" + v.mediaId + "-share.mp4");
        j.addProperty("voted", viewer != null && db.findLike(viewer.trim(), v.id) != null ? 1 : 0);
        j.addProperty("isShared", false);
        j.addProperty("followStatus", db.relation(knownUser(viewer), v.owner));
        Db.Song song = v.musicId == null ? null : db.songs.get(v.musicId);
        j.addProperty("musicFlag", song != null ? 1 : 0);
        if (song != null) {
            j.addProperty("musicId", song.id);
            j.addProperty("musicUrl", base + "media/music/" + song.id + ".mp3");
            j.addProperty("musicCoverUrl", base + "media/cover/music-" + song.id + ".png");
            j.addProperty("musicStatus", song.status);
        }
        JsonObject tags = new JsonObject();
        for (Map.Entry<String, String> t : v.hashTagMap.entrySet()) tags.addProperty(t.getKey(), t.getValue());
        j.add("hashTagMap", tags);
        j.addProperty("hashTagFlag", v.hashTagMap.isEmpty() ? 0 : 1);
        if (v.atUser != null) j.addProperty("atUser", v.atUser);
        return j;
    }

    private JsonObject accountJson(Db.User u, String refType, String rid, String stoken, String base) {
        JsonObject j = new JsonObject();
        j.addProperty("tid", u.id);
        j.addProperty("rid", rid);
        j.addProperty("refType", refType);
        if (u.mobile != null) j.addProperty("mobile", u.mobile);
        j.addProperty("regSource", u.regSource);
        j.addProperty("regTime", String.valueOf(u.regTime));
        j.addProperty("status", "1");
        j.addProperty("nick", u.nick);
        j.addProperty("avatar", avatarUrl(u, base));
        j.addProperty("birth", u.birth);
        j.addProperty("sex", u.sex);
        j.addProperty("personalDesc", u.bio);
        j.addProperty("stoken", stoken);
        return j;
    }

    private JsonObject accountJson(Db.User u, String stoken, String base) {
        if (u.googleId != null) return accountJson(u, "g", u.googleId, stoken, base);
        if (u.facebookId != null) return accountJson(u, "f", u.facebookId, stoken, base);
        return accountJson(u, "m", u.mobile, stoken, base);
    }

    private JsonObject relationJson(Db.User u, Long viewer, long sortTime, boolean recent, int updates, String base) {
        JsonObject j = new JsonObject();
        j.addProperty("userId", String.valueOf(u.id));
        j.addProperty("nickName", u.nick);
        j.addProperty("avatar", avatarUrl(u, base));
        j.addProperty("followStatus", String.valueOf(db.relation(viewer, u.id)));
        j.addProperty("recent", recent);
        j.addProperty("sortField", String.valueOf(sortTime));
        j.addProperty("flowUpdateCount", updates);
        j.addProperty("sex", u.sex);
        j.addProperty("isChecked", true);
        return j;
    }

    private JsonObject commentJson(Db.Comment c, String base) {
        Db.User u = db.users.get(c.user);
        JsonObject j = new JsonObject();
        j.addProperty("mediaId", c.mediaId);
        j.addProperty("anonymFlag", false);
        j.addProperty("atUsers", c.atUsers);
        j.addProperty("avatar", avatarUrl(u, base));
        j.addProperty("content", c.content);
        j.addProperty("nick", u == null ? "" : u.nick);
        j.addProperty("publishAt", c.publishAt);
        j.addProperty("replyId", c.replyId);
        j.addProperty("status", c.deleted ? "1" : "0");
        j.addProperty("user", String.valueOf(c.user));
        j.addProperty("votes", c.votes);
        if (!blank(c.replyId)) {
            Db.Comment re = commentByKey(c.replyId);
            if (re != null) {
                Db.User ru = db.users.get(re.user);
                JsonObject rj = new JsonObject();
                rj.addProperty("user", String.valueOf(re.user));
                rj.addProperty("atUsers", re.atUsers);
                rj.addProperty("votes", re.votes);
                rj.addProperty("publishAt", re.publishAt);
                rj.addProperty("nick", ru == null ? "" : ru.nick);
                rj.addProperty("avatar", avatarUrl(ru, base));
                rj.addProperty("content", re.deleted ? "" : re.content);
                rj.addProperty("mediaId", re.mediaId);
                rj.addProperty("status", re.deleted ? "1" : "0");
                j.add("replyComment", rj);
            }
        }
        return j;
    }

    /** Comment by the app's reply key "mediaId,publishAt,user". */
    private Db.Comment commentByKey(String key) {
        String[] k = key.split(",");
        if (k.length != 3) return null;
        for (Db.Comment c : db.comments) {
            if (c.mediaId.equals(k[0].trim()) && String.valueOf(c.publishAt).equals(k[1].trim())
                    && String.valueOf(c.user).equals(k[2].trim())) return c;
        }
        return null;
    }

    // =============================================================== accounts

    private JsonElement sendSms(Req r) {
        String mobile = r.need("mobile");
        if (!mobile.matches("\\d{6,15}")) throw new ApiError(E_PARAM, "invalid mobile number: " + mobile);
        // The code is only printed on stdout and kept in Db.smsCodes, where a test reads it
        // through db().smsCode(mobile); no SMS goes to the phone as the real service does.
        String code = db.newSmsCode(mobile);
        System.out.println("SMS code for " + mobile + ": " + code);
        System.out.flush();
        return new JsonPrimitive("verification code sent");
    }

    private void checkSmsCode(String mobile, String code) {
        String expected = db.smsCode(mobile);
        if (expected == null) throw new ApiError(E_CODE, "no verification code was sent to " + mobile + ", request one first");
        if (code == null || !expected.equals(code.trim())) throw new ApiError(E_CODE, "wrong verification code");
    }

    private JsonElement mobileLogin(Req r) {
        String mobile = r.need("rid");
        checkSmsCode(mobile, r.get("token"));
        db.smsCodes.remove(mobile);
        Db.User u = db.userByMobile(mobile);
        if (u == null) {
            u = db.newUser("User " + mobile.substring(Math.max(0, mobile.length() - 4)));
            u.mobile = mobile;
            u.regSource = r.i("regSource", 0);
        }
        return accountJson(u, "m", mobile, db.newSession(u.id), r.base);
    }

    private JsonElement providerLogin(Req r, String provider) {
        String rid = r.need("rid");
        Db.User u = null;
        for (Db.User x : db.users.values()) {
            if (rid.equals("g".equals(provider) ? x.googleId : x.facebookId)) u = x;
        }
        if (u == null) {
            String nick = r.get("nick");
            u = db.newUser(blank(nick) ? "User" : nick.trim());
            if (blank(nick)) u.nick = "User " + u.id;
            if ("g".equals(provider)) u.googleId = rid; else u.facebookId = rid;
            u.regSource = r.i("regSource", 0);
        }
        // fill what the user has not set yet
        if (blank(u.sex) && !blank(r.get("sex"))) u.sex = r.get("sex").trim();
        if (blank(u.birth) && !blank(r.get("birth"))) u.birth = r.get("birth").trim();
        if (u.avatar == null && !blank(r.get("avatar"))) u.avatar = r.get("avatar").trim();
        return accountJson(u, provider, rid, db.newSession(u.id), r.base);
    }

    private JsonElement bindMobile(Req r) {
        Long me = session(r, true);
        sameUser(me, r.need("tid"));
        String mobile = r.need("mobile");
        checkSmsCode(mobile, r.get("token"));
        Db.User other = db.userByMobile(mobile);
        if (other != null && other.id != me) throw new ApiError(E_DENIED, "this mobile number is already bound to another account");
        db.smsCodes.remove(mobile);
        db.users.get(me).mobile = mobile;
        return new JsonPrimitive("mobile number bound");
    }

    private JsonElement logout(Req r, String tid) {
        Long me = session(r, true);
        sameUser(me, tid);
        db.sessions.remove(r.get("sToken").trim());
        return new JsonPrimitive("logged out");
    }

    private JsonElement updateProfile(Req r) {
        Long me = session(r, true);
        sameUser(me, r.need("tid"));
        Db.User u = db.users.get(me);
        String nick = r.get("nick");
        if (nick != null) {
            if (blank(nick)) throw new ApiError(E_PARAM, "nick must not be empty");
            u.nick = nick.trim();
        }
        if (r.get("sex") != null) u.sex = r.get("sex").trim();
        if (r.get("birth") != null) u.birth = r.get("birth").trim();
        if (r.get("personalDesc") != null) u.bio = r.get("personalDesc");
        return accountJson(u, r.get("sToken").trim(), r.base);
    }

    private JsonElement uploadAvatar(Req r, String tid) {
        Long me = session(r, true);
        sameUser(me, tid);
        Part file = r.parts.get("file");
        if (file == null || file.data == null || file.data.length == 0) throw new ApiError(E_PARAM, "missing file part");
        String ext = ".png";
        if (file.filename != null && file.filename.lastIndexOf('.') >= 0) {
            ext = file.filename.substring(file.filename.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "");
        }
        // Avatar uploads live in Db.uploads in memory only, under a name made from the user id and
        // a counter, and vanish when the server stops.
        String name = "avatar-" + me + "-" + (++uploadCounter) + ext;
        db.uploads.put(name, file.data);
        String type = file.type;
        if (type == null || !type.startsWith("image/")) type = ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".jpeg") ? "image/jpeg" : "image/png";
        db.uploadTypes.put(name, type);
        Db.User u = db.users.get(me);
        u.avatar = "/media/upload/" + name;
        return new JsonPrimitive(avatarUrl(u, r.base));
    }

    private JsonElement profile(Req r) {
        String viewerId = r.get("userId");
        String target = blank(r.get("followId")) ? viewerId : r.get("followId");
        Db.User u = needUser(target);
        long likesNum = 0, videoNum = 0, likeVideoNum = 0;
        for (Db.Video v : db.videos.values()) {
            if (v.owner != u.id) continue;
            likesNum += v.votes;
            if (listable(v, viewerId)) videoNum++;
        }
        for (Db.Like l : db.likes) {
            if (l.user.equals(String.valueOf(u.id)) && db.videos.containsKey(l.videoId)) likeVideoNum++;
        }
        long following = 0;
        for (Db.Follow f : db.follows) if (f.follower == u.id) following++;
        JsonObject j = new JsonObject();
        j.addProperty("otherId", u.id);
        j.addProperty("nick", u.nick);
        j.addProperty("avatar", avatarUrl(u, r.base));
        j.addProperty("sex", u.sex);
        j.addProperty("personalDesc", u.bio);
        j.addProperty("likesNum", likesNum);
        j.addProperty("followingNum", following);
        j.addProperty("fansNum", db.fansCount(u.id));
        j.addProperty("videoNum", videoNum);
        j.addProperty("likeVideoNum", likeVideoNum);
        j.addProperty("followStatus", String.valueOf(db.relation(knownUser(viewerId), u.id)));
        return j;
    }

    // =============================================================== videos

    private JsonElement feed(Req r, String user) {
        int count = size(r, "count", 10);
        List<Db.Video> all = new ArrayList<Db.Video>();
        for (Db.Video v : db.videos.values()) if (listable(v, user)) all.add(v);
        Collections.sort(all, NEWEST);
        // "down" = refresh from the top; "up" = next page after the video id in `from`.
        List<Db.Video> page = "up".equalsIgnoreCase(r.get("opt")) ? afterId(all, r.get("from"), count) : slice(all, 0, count);
        return videoArray(page, user, r.base);
    }

    private JsonElement item(Req r, String user) {
        Db.Video v = needVideo(r.need("id"));
        if (v.privacySet == 0 && !String.valueOf(v.owner).equals(user.trim())) {
            throw new ApiError(E_DENIED, "this video is private");
        }
        return videoJson(v, user, r.base);
    }

    /** Videos liked by `liker`, newest like first, paged by minCursor (like time, exclusive). */
    private JsonElement likedVideos(Req r, String liker, String viewer) {
        session(r, false); // an ended sToken still answers 40000
        long min = r.l("minCursor", Long.MAX_VALUE);
        if (min <= 0) min = Long.MAX_VALUE;
        int n = size(r, "size", 12);
        List<Db.Like> rows = new ArrayList<Db.Like>();
        for (Db.Like l : db.likes) {
            Db.Video v = db.videos.get(l.videoId);
            if (l.user.equals(liker.trim()) && l.time < min && v != null && listable(v, viewer)) rows.add(l);
        }
        Collections.sort(rows, new Comparator<Db.Like>() {
            public int compare(Db.Like a, Db.Like b) { return Long.compare(b.time, a.time); }
        });
        JsonArray a = new JsonArray();
        for (Db.Like l : slice(rows, 0, n)) {
            JsonObject j = videoJson(db.videos.get(l.videoId), viewer, r.base);
            j.addProperty("timeStamp", l.time); // the app pages with the last item's timeStamp
            a.add(j);
        }
        return a;
    }

    /** A user's own posts (private ones too when the sToken is the owner's), id cursor, newest first. */
    private JsonElement ownPosts(Req r, String owner) {
        Long me = session(r, false);
        boolean mine = me != null && String.valueOf(me).equals(owner.trim());
        long cursor = r.l("cursor", 0);
        int n = size(r, "size", 12);
        List<Db.Video> list = new ArrayList<Db.Video>();
        for (Db.Video v : db.videos.values()) {
            if (!String.valueOf(v.owner).equals(owner.trim())) continue;
            if (!mine && !listable(v, null)) continue;
            if (cursor > 0 && numericId(v) >= cursor) continue;
            list.add(v);
        }
        Collections.sort(list, new Comparator<Db.Video>() {
            public int compare(Db.Video a, Db.Video b) {
                int c = Long.compare(numericId(b), numericId(a));
                return c != 0 ? c : NEWEST.compare(a, b);
            }
        });
        return videoArray(slice(list, 0, n), owner, r.base);
    }

    /** Another user's posts as seen by `user`; `count` is the page index. */
    private JsonElement otherPosts(Req r, String owner) {
        String viewer = r.get("user");
        int n = size(r, "size", 12);
        long page = Math.max(0, r.l("count", 0));
        List<Db.Video> list = new ArrayList<Db.Video>();
        for (Db.Video v : db.videos.values()) {
            if (String.valueOf(v.owner).equals(owner.trim()) && listable(v, viewer)) list.add(v);
        }
        Collections.sort(list, NEWEST);
        if (page * n > Integer.MAX_VALUE) return new JsonArray();
        return videoArray(slice(list, (int) (page * n), n), viewer, r.base);
    }

    private JsonElement setVisibility(Req r, String user) {
        Long me = session(r, true);
        sameUser(me, user);
        Db.Video v = needVideo(r.need("id"));
        if (v.owner != me) throw new ApiError(E_DENIED, "only the owner can change who sees this video");
        int privacy = r.i("privacySet", -1);
        if (privacy != 0 && privacy != 1) throw new ApiError(E_PARAM, "privacySet must be 0 (only me) or 1 (public)");
        v.privacySet = privacy;
        return new JsonPrimitive(privacy);
    }

    private JsonElement deleteVideo(Req r, String user) {
        Long me = session(r, true);
        sameUser(me, user);
        Db.Video v = needVideo(r.need("id"));
        if (v.owner != me) throw new ApiError(E_DENIED, "only the owner can delete this video");
        db.videos.remove(v.id);
        return new JsonPrimitive(v.id); // the app removes the video with this id from its list
    }

    private JsonElement vote(Req r, String mediaId, String kind) {
        String user = r.need("user");
        Db.Video v = needVideo(mediaId);
        if (kind.equals("views")) {
            v.views++;
        } else if (kind.equals("downloads")) {
            v.downloads++;
        } else if (kind.equals("shares")) {
            v.shares++;
        } else if (kind.equals("likes")) {
            int on = r.i("v", 1);
            Db.Like like = db.findLike(user, v.id);
            if (on == 1) {
                if (like == null) {
                    like = new Db.Like();
                    like.user = user;
                    like.videoId = v.id;
                    like.time = db.now();
                    db.likes.add(like);
                    v.votes++;
                    Long liker = knownUser(user);
                    if (liker != null && liker != v.owner) db.addMessage(Db.MSG_LIKE, v.owner, liker, v.mediaId, null, null, 0);
                }
            } else if (on == 0) {
                if (like != null) {
                    db.likes.remove(like);
                    v.votes = Math.max(0, v.votes - 1);
                }
            } else {
                throw new ApiError(E_PARAM, "v must be 1 (like) or 0 (unlike)");
            }
        } else {
            throw new ApiError("404", "no such endpoint: " + r.method + " /" + r.path, 404);
        }
        JsonObject j = new JsonObject();
        j.addProperty("views", v.views);
        j.addProperty("votes", v.votes);
        j.addProperty("downloads", v.downloads);
        j.addProperty("shares", v.shares);
        j.addProperty("voted", db.findLike(user, v.id) != null ? 1 : 0);
        return j;
    }

    private JsonElement savePlayRate(Req r) {
        Db.PlayRate p = new Db.PlayRate();
        p.mediaId = r.need("mediaId");
        p.userId = r.get("userId");
        p.playCount = r.i("playCount", 0);
        p.playSecond = r.l("playSecond", 0);
        p.duration = r.get("duration");
        p.source = r.i("source", 0);
        p.targetUserId = r.get("targetUserId");
        p.type = r.get("type");
        p.time = db.now();
        db.playRates.add(p);
        return new JsonPrimitive("ok");
    }

    // =============================================================== hashtags and music

    private int tagVideoCount(Db.HashTag h) {
        int n = 0;
        for (Db.Video v : db.videos.values()) if (hasTag(v, h) && listable(v, null)) n++;
        return n;
    }

    private static boolean hasTag(Db.Video v, Db.HashTag h) {
        return v.hashTagMap.containsValue(h.id) || v.hashTagMap.containsKey(h.name);
    }

    private JsonElement hashTags(Req r) {
        JsonArray a = new JsonArray();
        for (String id : r.need("ids").split(",")) {
            Db.HashTag h = db.hashtags.get(id.trim());
            if (h == null) continue;
            Db.User c = db.users.get(h.creator);
            JsonObject j = new JsonObject();
            j.addProperty("id", h.id);
            j.addProperty("tagName", h.name);
            j.addProperty("userId", h.creator);
            j.addProperty("creator", c == null ? "" : c.nick);
            j.addProperty("recommendFlag", h.recommendFlag);
            j.addProperty("rank", h.rank);
            j.addProperty("videoCount", h.status == 1 ? 0 : tagVideoCount(h));
            j.addProperty("description", h.description);
            j.addProperty("createTime", String.valueOf(h.createTime));
            j.addProperty("modifyTime", String.valueOf(h.createTime));
            j.addProperty("status", h.status);
            a.add(j);
        }
        return a;
    }

    private JsonElement hashTagVideos(Req r, boolean hot) {
        Db.HashTag h = db.hashtags.get(r.need("id"));
        if (h == null) throw new ApiError(E_NOT_FOUND, "hashtag not found: " + r.get("id"));
        String viewer = r.get("user");
        List<Db.Video> list = new ArrayList<Db.Video>();
        if (h.status != 1) {
            for (Db.Video v : db.videos.values()) if (hasTag(v, h) && listable(v, viewer)) list.add(v);
        }
        Collections.sort(list, hot ? HOTTEST : NEWEST);
        return videoArray(afterId(list, r.get("cursor"), size(r, "size", 12)), viewer, r.base);
    }

    private JsonElement hashTagTrend(Req r) {
        String viewer = r.get("user");
        int n = size(r, "pageSize", 10);
        long page = Math.max(0, r.l("pageNumber", 0));
        final Map<String, Integer> counts = new HashMap<String, Integer>();
        List<Db.HashTag> tags = new ArrayList<Db.HashTag>();
        for (Db.HashTag h : db.hashtags.values()) {
            if (h.status == 1) continue;
            counts.put(h.id, tagVideoCount(h));
            tags.add(h);
        }
        Collections.sort(tags, new Comparator<Db.HashTag>() {
            public int compare(Db.HashTag a, Db.HashTag b) {
                int c = Integer.compare(counts.get(b.id), counts.get(a.id));
                return c != 0 ? c : Integer.compare(a.rank, b.rank);
            }
        });
        JsonArray a = new JsonArray();
        if (page * n > Integer.MAX_VALUE) return a;
        for (Db.HashTag h : slice(tags, (int) (page * n), n)) {
            List<Db.Video> vids = new ArrayList<Db.Video>();
            for (Db.Video v : db.videos.values()) if (hasTag(v, h) && listable(v, null)) vids.add(v);
            Collections.sort(vids, HOTTEST);
            JsonObject j = new JsonObject();
            j.addProperty("id", h.id);
            j.addProperty("name", h.name);
            j.addProperty("videoCount", counts.get(h.id));
            j.add("videos", videoArray(slice(vids, 0, 6), viewer, r.base));
            a.add(j);
        }
        return a;
    }

    private JsonElement music(Req r) {
        Db.Song g = db.songs.get(r.need("id"));
        if (g == null) throw new ApiError(E_NOT_FOUND, "music not found: " + r.get("id"));
        long videoCount = 0;
        Set<Long> owners = new HashSet<Long>();
        for (Db.Video v : db.videos.values()) {
            if (g.id.equals(v.musicId) && listable(v, null)) {
                videoCount++;
                owners.add(v.owner);
            }
        }
        JsonObject j = new JsonObject();
        j.addProperty("id", g.id);
        j.addProperty("status", g.status);
        j.addProperty("isOriginal", g.original);
        j.addProperty("original", g.original);
        if (g.offlineDesc != null) j.addProperty("offlineDesc", g.offlineDesc);
        j.addProperty("sourcePlatform", 1);
        j.addProperty("duration", g.duration);
        j.addProperty("coverUrl", r.base + "media/cover/music-" + g.id + ".png");
        j.addProperty("userCount", owners.size());
        j.addProperty("videoCount", videoCount);
        j.addProperty("title", g.title);
        JsonArray urls = new JsonArray();
        urls.add(r.base + "media/music/" + g.id + ".mp3");
        j.add("playUrlList", urls);
        j.addProperty("author", g.author);
        j.addProperty("musicType", g.musicType);
        j.addProperty("ownerId", g.ownerId);
        j.addProperty("createTime", String.valueOf(g.createTime));
        j.addProperty("updatedTime", String.valueOf(g.createTime));
        j.addProperty("weight", "0");
        j.addProperty("isPlaying", false);
        return j;
    }

    private JsonElement musicVideos(Req r, boolean hot) {
        Db.Song g = db.songs.get(r.need("musicId"));
        if (g == null) throw new ApiError(E_NOT_FOUND, "music not found: " + r.get("musicId"));
        String viewer = r.get("user");
        List<Db.Video> list = new ArrayList<Db.Video>();
        for (Db.Video v : db.videos.values()) if (g.id.equals(v.musicId) && listable(v, viewer)) list.add(v);
        Collections.sort(list, hot ? HOTTEST : NEWEST);
        return videoArray(afterId(list, r.get("cursor"), size(r, "size", 12)), viewer, r.base);
    }

    // =============================================================== comments

    private JsonElement comments(Req r, String id) {
        Db.Video v = needVideo(id);
        long before = Long.MAX_VALUE;
        String from = r.get("from");
        if (!blank(from)) {
            try {
                long t = Long.parseLong(from.split(",")[0].trim());
                if (t > 0) before = t;
            } catch (NumberFormatException ignored) {
                // "0" or "null,<owner>" = first page
            }
        }
        List<Db.Comment> all = new ArrayList<Db.Comment>();
        for (Db.Comment c : db.comments) if (c.mediaId.equals(v.mediaId) && !c.deleted) all.add(c);
        Collections.sort(all, new Comparator<Db.Comment>() {
            public int compare(Db.Comment a, Db.Comment b) { return Long.compare(b.publishAt, a.publishAt); }
        });
        JsonArray list = new JsonArray();
        int n = size(r, "size", 10);
        for (Db.Comment c : all) {
            if (list.size() >= n) break;
            if (c.publishAt < before) list.add(commentJson(c, r.base));
        }
        JsonObject j = new JsonObject();
        j.addProperty("total", all.size());
        j.add("list", list);
        return j;
    }

    private JsonElement postComment(Req r, String id) {
        Long me = session(r, true);
        sameUser(me, r.get("user"));
        Db.Video v = needVideo(id);
        String content = r.get("content");
        if (blank(content)) throw new ApiError(E_PARAM, "comment must not be empty");
        Db.Comment replyTo = null;
        if (!blank(r.get("replyId"))) {
            replyTo = commentByKey(r.get("replyId"));
            if (replyTo == null || replyTo.deleted) throw new ApiError(E_NOT_FOUND, "the comment you reply to does not exist");
        }
        Map<Long, String> mentioned = new LinkedHashMap<Long, String>();
        String atUser = r.get("atUser");
        if (!blank(atUser)) {
            try {
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(atUser).getAsJsonObject().entrySet()) {
                    Long u = knownUser(e.getKey());
                    if (u != null) mentioned.put(u, e.getKey());
                }
            } catch (RuntimeException e) {
                throw new ApiError(E_PARAM, "atUser must be a JSON object of user id to nick");
            }
        }
        Db.Comment c = new Db.Comment();
        c.id = db.nextCommentId++;
        c.mediaId = v.mediaId;
        c.user = me;
        c.content = content;
        c.atUsers = blank(atUser) ? "" : atUser;
        c.replyId = replyTo == null ? "" : r.get("replyId").trim();
        c.publishAt = db.now();
        db.comments.add(c);
        v.comments++;
        String at = blank(atUser) ? null : atUser;
        List<Db.Message> sent = new ArrayList<Db.Message>();
        if (replyTo != null && replyTo.user != me) sent.add(db.addMessage(Db.MSG_COMMENT, replyTo.user, me, v.mediaId, content, at, 1));
        if (v.owner != me && (replyTo == null || replyTo.user != v.owner)) {
            sent.add(db.addMessage(Db.MSG_COMMENT, v.owner, me, v.mediaId, content, at, 0));
        }
        for (Long u : mentioned.keySet()) {
            if (u.longValue() != me) sent.add(db.addMessage(Db.MSG_AT_ME, u, me, v.mediaId, content, at, 1));
        }
        for (Db.Message m : sent) m.time = c.publishAt; // message publishAt = the comment's publishAt
        return commentJson(c, r.base);
    }

    private JsonElement deleteComment(Req r) {
        Long me = session(r, true);
        sameUser(me, r.get("user"));
        Db.Video v = db.video(r.need("mediaId"));
        String mediaId = v == null ? r.get("mediaId").trim() : v.mediaId;
        long at = r.l("publishAt", -1);
        Db.Comment found = null;
        for (Db.Comment c : db.comments) if (c.mediaId.equals(mediaId) && c.publishAt == at && !c.deleted) found = c;
        if (found == null) throw new ApiError(E_NOT_FOUND, "comment not found");
        if (found.user != me) throw new ApiError(E_DENIED, "you can only delete your own comments");
        found.deleted = true;
        if (v != null) v.comments = Math.max(0, v.comments - 1);
        return new JsonPrimitive("comment deleted");
    }

    // =============================================================== relations

    private List<Db.Follow> followRows(long user, boolean following) {
        List<Db.Follow> rows = new ArrayList<Db.Follow>();
        for (Db.Follow f : db.follows) if ((following ? f.follower : f.followee) == user) rows.add(f);
        Collections.sort(rows, new Comparator<Db.Follow>() {
            public int compare(Db.Follow a, Db.Follow b) { return Long.compare(b.time, a.time); }
        });
        return rows;
    }

    private static long maxSort(Req r) {
        long m = r.l("maxSortField", Long.MAX_VALUE);
        return m <= 0 ? Long.MAX_VALUE : m;
    }

    /** followList / fansList of followId (or of userId when followId is empty), as seen by userId. */
    private JsonElement relationList(Req r, boolean following) {
        String viewer = r.get("userId");
        Db.User owner = needUser(blank(r.get("followId")) ? viewer : r.get("followId"));
        long max = maxSort(r);
        int n = size(r, "size", 20);
        JsonArray a = new JsonArray();
        for (Db.Follow f : followRows(owner.id, following)) {
            if (a.size() >= n) break;
            if (f.time >= max) continue;
            Db.User other = db.users.get(following ? f.followee : f.follower);
            if (other != null) a.add(relationJson(other, knownUser(viewer), f.time, false, 0, r.base));
        }
        return a;
    }

    private JsonElement recentUsers(Req r) {
        Long me = session(r, true);
        sameUser(me, r.get("userId"));
        final Map<Long, Long> latest = new HashMap<Long, Long>();
        for (Db.Follow f : db.follows) {
            long other = f.follower == me ? f.followee : f.followee == me ? f.follower : -1;
            if (other < 0) continue;
            Long t = latest.get(other);
            if (t == null || t < f.time) latest.put(other, f.time);
        }
        List<Long> ids = new ArrayList<Long>(latest.keySet());
        Collections.sort(ids, new Comparator<Long>() {
            public int compare(Long a, Long b) { return Long.compare(latest.get(b), latest.get(a)); }
        });
        long max = maxSort(r);
        int n = size(r, "pageSize", 20);
        JsonArray a = new JsonArray();
        for (Long id : ids) {
            if (a.size() >= n) break;
            Db.User u = db.users.get(id);
            if (latest.get(id) < max && u != null) a.add(relationJson(u, me, latest.get(id), true, 0, r.base));
        }
        return a;
    }

    private JsonObject followResult(String message, Map<String, Integer> map, Integer relation) {
        JsonObject j = new JsonObject();
        j.addProperty("message", message);
        if (relation != null) j.addProperty("relation", relation);
        JsonObject m = new JsonObject();
        for (Map.Entry<String, Integer> e : map.entrySet()) m.addProperty(e.getKey(), e.getValue());
        j.add("relationMap", m);
        return j;
    }

    private int doFollow(long me, long target, boolean on) {
        Db.Follow f = db.findFollow(me, target);
        if (on && f == null) {
            f = new Db.Follow();
            f.follower = me;
            f.followee = target;
            f.time = db.now();
            db.follows.add(f);
            db.addMessage(Db.MSG_FOLLOW, target, me, null, null, null, 0);
        } else if (!on && f != null) {
            db.follows.remove(f);
        }
        return db.relation(me, target);
    }

    private JsonElement follow(Req r, boolean on) {
        Long me = session(r, true);
        sameUser(me, r.get("userId"));
        Db.User target = needUser(r.need("followId"));
        if (target.id == me) throw new ApiError(E_PARAM, "you cannot follow yourself");
        int rel = doFollow(me, target.id, on);
        Map<String, Integer> map = new LinkedHashMap<String, Integer>();
        map.put(String.valueOf(target.id), rel);
        return followResult(on ? "followed" : "unfollowed", map, rel);
    }

    private JsonElement batchFollow(Req r) {
        if (r.json == null) throw new ApiError(E_PARAM, "batchFollow expects a JSON body");
        Long me = session(r.get("sToken"), true);
        sameUser(me, r.get("userId"));
        JsonElement ids = r.json.get("followIds");
        if (ids == null || !ids.isJsonArray()) throw new ApiError(E_PARAM, "missing parameter: followIds");
        Map<String, Integer> map = new LinkedHashMap<String, Integer>();
        Integer first = null;
        for (JsonElement e : ids.getAsJsonArray()) {
            Long target = knownUser(e.getAsString());
            if (target == null || target.longValue() == me) continue;
            int rel = doFollow(me, target, true);
            map.put(String.valueOf(target), rel);
            if (first == null) first = rel;
        }
        if (map.isEmpty()) throw new ApiError(E_PARAM, "none of the given users can be followed");
        return followResult("followed", map, first);
    }

    /** Number of v's owner's videos published since the viewer's last follow-flow fetch. */
    private int newVideosOf(long owner, long viewer) {
        Long since = db.lastFlowFetch.get(viewer);
        int n = 0;
        for (Db.Video v : db.videos.values()) {
            if (v.owner == owner && listable(v, null) && (since == null || v.publishAt > since)) n++;
        }
        return n;
    }

    private JsonElement followSortList(Req r) {
        final Long me = session(r, true);
        sameUser(me, r.get("userId"));
        final Map<Long, Integer> updates = new HashMap<Long, Integer>();
        final Map<Long, Long> latestVideo = new HashMap<Long, Long>();
        List<Db.Follow> rows = followRows(me, true);
        for (Db.Follow f : rows) {
            updates.put(f.followee, newVideosOf(f.followee, me));
            long t = 0;
            for (Db.Video v : db.videos.values()) if (v.owner == f.followee && listable(v, null)) t = Math.max(t, v.publishAt);
            latestVideo.put(f.followee, t);
        }
        Collections.sort(rows, new Comparator<Db.Follow>() {
            public int compare(Db.Follow a, Db.Follow b) {
                int c = Integer.compare(updates.get(b.followee), updates.get(a.followee));
                return c != 0 ? c : Long.compare(latestVideo.get(b.followee), latestVideo.get(a.followee));
            }
        });
        JsonArray a = new JsonArray();
        for (Db.Follow f : rows) {
            Db.User u = db.users.get(f.followee);
            if (u != null) a.add(relationJson(u, me, f.time, false, updates.get(f.followee), r.base));
        }
        return a;
    }

    static final int CELEBRITY_BATCH = 3;

    /** Users the viewer does not follow yet (not the viewer), most fans first. */
    private List<Db.User> celebrityCandidates(final Long viewer) {
        List<Db.User> list = new ArrayList<Db.User>();
        for (Db.User u : db.users.values()) {
            if (viewer != null && (u.id == viewer || db.follows(viewer, u.id))) continue;
            list.add(u);
        }
        Collections.sort(list, new Comparator<Db.User>() {
            public int compare(Db.User a, Db.User b) {
                int c = Integer.compare(db.fansCount(b.id), db.fansCount(a.id));
                return c != 0 ? c : Long.compare(a.id, b.id);
            }
        });
        return list;
    }

    private JsonArray celebrityPage(Long viewer, int page, int n, String base) {
        JsonArray a = new JsonArray();
        for (Db.User u : slice(celebrityCandidates(viewer), Math.max(0, page) * n, n)) {
            a.add(relationJson(u, viewer, u.regTime, false, 0, base));
        }
        return a;
    }

    private JsonElement celebrities(Req r, int page, int n) {
        Long me = session(r, false);
        sameUser(me, r.get("userId"));
        return celebrityPage(me != null ? me : knownUser(r.get("userId")), page, n, r.base);
    }

    private JsonElement followFlow(Req r, String userId) {
        Long me = session(r, false);
        sameUser(me, userId);
        JsonObject out = new JsonObject();
        JsonArray flow = new JsonArray(), celebs = new JsonArray();
        int celebrityPos = 0;
        if (me != null) {
            List<Db.Video> all = new ArrayList<Db.Video>();
            for (Db.Video v : db.videos.values()) {
                if (db.follows(me, v.owner) && listable(v, String.valueOf(me))) all.add(v);
            }
            Collections.sort(all, NEWEST);
            String from = r.get("from");
            boolean firstPage = blank(from) || "0".equals(from.trim());
            int n = size(r, "pageSize", 12);
            if (firstPage) {
                db.lastFlowFetch.put(me, db.now());
                if (!all.isEmpty()) celebs = celebrityPage(me, r.i("rmdPageIndex", 0), CELEBRITY_BATCH, r.base);
            }
            // the app counts a recommendation block as one item of the page
            List<Db.Video> page = afterId(all, from, celebs.size() > 0 ? Math.max(1, n - 1) : n);
            flow = videoArray(page, String.valueOf(me), r.base);
            if (celebs.size() > 0) celebrityPos = Math.min(3, page.size() - 1);
        }
        out.add("flowList", flow);
        out.add("celebrityList", celebs);
        out.addProperty("celebrityPos", celebrityPos);
        return out;
    }

    private JsonElement flowUpdateCount(Req r) {
        Long me = session(r, false);
        sameUser(me, r.get("userId"));
        long n = 0;
        if (me != null) {
            for (Db.Follow f : db.follows) if (f.follower == me) n += newVideosOf(f.followee, me);
        }
        return new JsonPrimitive(n);
    }

    // =============================================================== messages

    /** Unread messages not reported by an earlier call: the app adds each answer onto its stored counts. */
    private JsonElement approveCount(Req r) {
        Long me = session(r, true);
        sameUser(me, r.get("userId"));
        long[] unread = new long[5];
        for (Db.Message m : db.messages) {
            if (m.toUser == me && !m.read && !m.counted) {
                unread[m.type]++;
                m.counted = true;
            }
        }
        Set<Long> read = db.officialReadSet(me);
        Set<Long> counted = db.officialCounted.get(me);
        if (counted == null) db.officialCounted.put(me, counted = new HashSet<Long>());
        for (Db.Official o : db.officials) if (!read.contains(o.id) && counted.add(o.id)) unread[Db.MSG_OFFICIAL]++;
        JsonObject j = new JsonObject();
        j.addProperty("officialNum", unread[Db.MSG_OFFICIAL]);
        j.addProperty("fansNum", unread[Db.MSG_FOLLOW]);
        j.addProperty("likeNum", unread[Db.MSG_LIKE]);
        j.addProperty("atMeNum", unread[Db.MSG_AT_ME]);
        j.addProperty("commentsNum", unread[Db.MSG_COMMENT]);
        return j;
    }

    private JsonElement approveMessage(Req r) {
        Long me = session(r, true);
        sameUser(me, r.get("userId"));
        int type = r.i("messageType", -1);
        if (type < 0 || type > 4) throw new ApiError(E_PARAM, "unknown messageType: " + r.get("messageType"));
        List<Long> ids = new ArrayList<Long>();
        for (String s : r.need("messageIds").replace("[", "").replace("]", "").split(",")) {
            if (blank(s)) continue;
            try {
                ids.add(Long.parseLong(s.trim()));
            } catch (NumberFormatException e) {
                throw new ApiError(E_PARAM, "bad message id: " + s.trim());
            }
        }
        int marked = 0;
        if (type == Db.MSG_OFFICIAL) {
            Set<Long> read = db.officialReadSet(me);
            for (Db.Official o : db.officials) if (ids.contains(o.id) && read.add(o.id)) marked++;
        } else {
            for (Db.Message m : db.messages) {
                if (m.toUser == me && m.type == type && ids.contains(m.id) && !m.read) {
                    m.read = true;
                    marked++;
                }
            }
        }
        return new JsonPrimitive(marked + " message(s) marked read");
    }

    private JsonElement officialMessages(Req r) {
        Long me = session(r, true);
        sameUser(me, r.get("userId"));
        long from = r.l("fromId", Long.MAX_VALUE);
        int n = size(r, "pageSize", 20);
        List<Db.Official> list = new ArrayList<Db.Official>(db.officials);
        Collections.sort(list, new Comparator<Db.Official>() {
            public int compare(Db.Official a, Db.Official b) { return Long.compare(b.id, a.id); }
        });
        Set<Long> read = db.officialReadSet(me);
        JsonArray a = new JsonArray();
        for (Db.Official o : list) {
            if (a.size() >= n) break;
            if (o.id >= from) continue;
            JsonObject j = new JsonObject();
            j.addProperty("id", o.id);
            j.addProperty("userId", me);
            j.addProperty("status", read.contains(o.id) ? 0 : 1);
            j.addProperty("publicAt", o.time);
            j.addProperty("icon", r.base + "media/cover/official-" + o.id + ".png");
            j.addProperty("title", o.title);
            j.addProperty("body", o.body);
            if (o.clickAction != null) j.addProperty("clickAction", absolute(o.clickAction, r.base));
            a.add(j);
        }
        return a;
    }

    private JsonElement messageList(Req r, int type) {
        Long me = session(r, true);
        sameUser(me, r.get("userId"));
        long from = r.l("fromId", Long.MAX_VALUE);
        int n = size(r, "pageSize", 20);
        List<Db.Message> list = db.messagesFor(me, type);
        Collections.reverse(list); // newest first (ids grow with time)
        JsonArray a = new JsonArray();
        for (Db.Message m : list) {
            if (a.size() >= n) break;
            if (m.id >= from) continue;
            Db.User u = db.users.get(m.fromUser);
            JsonObject j = new JsonObject();
            j.addProperty("id", m.id);
            j.addProperty("userId", m.toUser);
            j.addProperty("nickName", u == null ? "" : u.nick);
            j.addProperty("avatar", avatarUrl(u, r.base));
            j.addProperty("status", m.read ? 0 : 1);
            if (type == Db.MSG_FOLLOW) {
                j.addProperty("followId", String.valueOf(m.fromUser));
                j.addProperty("followTime", m.time);
                j.addProperty("relation", String.valueOf(db.relation(me, m.fromUser)));
            } else if (type == Db.MSG_LIKE) {
                j.addProperty("likeUserId", String.valueOf(m.fromUser));
                j.addProperty("likeTime", m.time);
                j.addProperty("mediaId", m.mediaId);
                j.addProperty("snapshats", coverUrl(m.mediaId, r.base));
            } else {
                j.addProperty("publishUserId", String.valueOf(m.fromUser));
                j.addProperty("mediaId", m.mediaId);
                j.addProperty("publishAt", m.time);
                j.addProperty("content", m.content);
                j.addProperty("snapshats", coverUrl(m.mediaId, r.base));
                if (m.atUser != null) j.addProperty("atUser", m.atUser);
                j.addProperty("type", m.subType);
            }
            a.add(j);
        }
        return a;
    }

    private JsonElement reportPushToken(Req r) {
        Long me = session(r, false);
        sameUser(me, r.get("userId"));
        String token = r.get("pushToken");
        if (blank(token)) return new JsonPrimitive(false);
        Db.PushToken t = new Db.PushToken();
        t.userId = r.get("userId");
        t.sToken = r.get("sToken");
        t.pushToken = token.trim();
        t.initialFlag = "true".equalsIgnoreCase(r.get("initialFlag"));
        t.time = db.now();
        db.pushTokens.add(t);
        return new JsonPrimitive(true);
    }

    // =============================================================== placeholder media and pages

    /** A few bytes that start like an MP4 file (ftyp box); not playable, only a placeholder body. */
    static final byte[] VIDEO_BYTES = {
            0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2',
            0, 0, 0, 8, 'f', 'r', 'e', 'e'};
    static final byte[] AUDIO_BYTES = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0};

    private int serveStatic(HttpExchange ex, List<String> seg, String base) throws IOException {
        readAll(ex.getRequestBody());
        String m = ex.getRequestMethod();
        if (!"GET".equals(m) && !"HEAD".equals(m)) {
            sendBytes(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            return 405;
        }
        String kind = seg.size() > 1 ? seg.get(1) : "";
        String name = seg.get(seg.size() - 1);
        if (seg.get(0).equals("pages")) {
            String title = join(seg, 1, seg.size());
            // Every path under /pages answers with the same minimal HTML page whose title is the
            // rest of the path, not the real page content the backend would serve.
            String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                    + "</title></head><body><h1>" + esc(title) + "</h1><p>Placeholder page served by the stand-in backend at "
                    + esc(base) + ".</p></body></html>";
            sendBytes(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return 200;
        }
        if (seg.size() == 3 && kind.equals("upload")) {
            byte[] data;
            String type;
            synchronized (db) {
                data = db.uploads.get(name);
                type = db.uploadTypes.get(name);
            }
            if (data == null) {
                sendBytes(ex, 404, "text/plain", "no such upload".getBytes(StandardCharsets.UTF_8));
                return 404;
            }
            sendBytes(ex, 200, type == null ? "application/octet-stream" : type, data);
            return 200;
        }
        if (seg.size() == 3 && (kind.equals("cover") || kind.equals("avatar"))) {
            boolean avatar = kind.equals("avatar");
            // Covers, music covers, official-message icons and avatars are all solid-colour PNGs
            // chosen by name. Any name gets an image, even one for a video or user that does not
            // exist, instead of the uploaded picture.
            sendBytes(ex, 200, "image/png", png(kind + "/" + name, avatar ? 64 : 90, avatar ? 64 : 160));
            return 200;
        }
        if (seg.size() == 3 && kind.equals("video")) {
            // Every video URL, including the -share.mp4 download, returns the same short fixed
            // body. It is not a real encoded clip and carries no watermark.
            sendBytes(ex, 200, "video/mp4", VIDEO_BYTES);
            return 200;
        }
        if (seg.size() == 3 && kind.equals("music")) {
            // Every music URL returns the same ten-byte body instead of the song's audio.
            sendBytes(ex, 200, "audio/mpeg", AUDIO_BYTES);
            return 200;
        }
        sendBytes(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        return 404;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Solid-colour PNG; the colour is derived from the name so different items look different. */
    private byte[] png(String key, int w, int h) throws IOException {
        synchronized (pngCache) {
            byte[] cached = pngCache.get(key);
            if (cached != null) return cached;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            float hue = (key.hashCode() & 0xffff) / 65536f;
            g.setColor(Color.getHSBColor(hue, 0.45f, 0.85f));
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            byte[] bytes = out.toByteArray();
            pngCache.put(key, bytes);
            return bytes;
        }
    }
}
