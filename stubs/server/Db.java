// Stand-in for the app's backend server, used by tests and the start command.
// This file holds the server's in-memory state (seeded from /server/seed.json on the class path)
// and the small queries the HTTP side needs. Tests may read and change these fields directly;
// hold the lock (synchronized (db) { ... }) while doing so, because request threads do the same.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Db {

    /** MessageType codes used by the app (network/type/MessageType.kt). */
    public static final int MSG_FOLLOW = 0, MSG_LIKE = 1, MSG_AT_ME = 2, MSG_COMMENT = 3, MSG_OFFICIAL = 4;
    /** Relation codes used by the app (VIDEO_FOLLOW_STATUS / RelationType). */
    public static final int REL_STRANGER = 0, REL_MY_FAN = 1, REL_FOLLOWING = 2, REL_FRIENDS = 3, REL_SELF = 4;

    public static final class User {
        public long id;
        public String nick, sex = "", birth = "", bio = "", mobile;
        /** null = generated placeholder; "/..." = path on this server; otherwise an outside URL as sent by the client. */
        public String avatar;
        public String googleId, facebookId;
        public long regTime;
        public int regSource;
    }

    public static final class Video {
        public String id, mediaId, title, description, musicId, atUser;
        public long owner, publishAt;
        /** 1 public, 0 only me. */
        public int privacySet = 1;
        /** 0 banned, 1 waiting, 2 passed. */
        public int auditStatus = 2;
        public int duration = 15, width = 540, height = 960;
        /** hashtag name -> hashtag id (the app reads the key as the name and the value as the id). */
        public LinkedHashMap<String, String> hashTagMap = new LinkedHashMap<String, String>();
        public long views, votes, shares, comments, downloads;
    }

    public static final class Comment {
        public long id, user, publishAt;
        public String mediaId, content, atUsers = "", replyId = "";
        public int votes;
        public boolean deleted;
    }

    public static final class Follow {
        public long follower, followee, time;
    }

    public static final class Like {
        /** User id as sent in the `user` field (a guest sends a device id). */
        public String user;
        public String videoId;
        public long time;
    }

    /** One row of a user's message box (types MSG_FOLLOW, MSG_LIKE, MSG_AT_ME, MSG_COMMENT). */
    public static final class Message {
        public long id, toUser, fromUser, time;
        public int type;
        /** For comment / @me rows: 0 = on a video, 1 = in a comment reply. */
        public int subType;
        public String mediaId, content, atUser;
        public boolean read;
        /** Already reported by an approveCount call (the app adds each answer onto its stored counts). */
        public boolean counted;
    }

    public static final class HashTag {
        public String id, name, description;
        public long creator, createTime;
        public int status, recommendFlag, rank;
    }

    public static final class Song {
        public String id, title, author, ownerId, offlineDesc;
        public int status, musicType, duration;
        public boolean original;
        public long createTime;
    }

    public static final class Official {
        public long id, time;
        public String title, body, clickAction;
    }

    public static final class PushToken {
        public String userId, sToken, pushToken;
        public boolean initialFlag;
        public long time;
    }

    public static final class PlayRate {
        public String mediaId, userId, duration, targetUserId, type;
        public int playCount, source;
        public long playSecond, time;
    }

    public final Map<Long, User> users = new LinkedHashMap<Long, User>();
    /** Keyed by video id (the "id" field, not mediaId). Deleted videos are removed. */
    public final Map<String, Video> videos = new LinkedHashMap<String, Video>();
    public final List<Comment> comments = new ArrayList<Comment>();
    public final List<Follow> follows = new ArrayList<Follow>();
    public final List<Like> likes = new ArrayList<Like>();
    public final List<Message> messages = new ArrayList<Message>();
    public final Map<String, HashTag> hashtags = new LinkedHashMap<String, HashTag>();
    public final Map<String, Song> songs = new LinkedHashMap<String, Song>();
    public final List<Official> officials = new ArrayList<Official>();
    /** user id -> ids of official messages that user has marked read. */
    public final Map<Long, Set<Long>> officialRead = new HashMap<Long, Set<Long>>();
    /** user id -> ids of official messages already reported to that user by approveCount. */
    public final Map<Long, Set<Long>> officialCounted = new HashMap<Long, Set<Long>>();
    /** sToken -> user id. Logout removes the entry. */
    public final Map<String, Long> sessions = new LinkedHashMap<String, Long>();
    /** mobile -> last SMS code sent (removed once used). */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    public final List<PushToken> pushTokens = new ArrayList<PushToken>();
    public final List<PlayRate> playRates = new ArrayList<PlayRate>();
    /** user id -> time of that user's last first-page follow-flow fetch. */
    public final Map<Long, Long> lastFlowFetch = new HashMap<Long, Long>();
    /** Uploaded files served under /media/upload/{name}. */
    public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    public final Map<String, String> uploadTypes = new HashMap<String, String>();
    /** hashtag/trend/entry reply: status, title, scheme. */
    public JsonObject trend = new JsonObject();

    public long nextUserId = 1001, nextMessageId = 100, nextCommentId = 1;
    private long lastTime;
    private final SecureRandom random = new SecureRandom();

    // ---------------------------------------------------------------- small accessors for tests

    /** Last SMS code sent to mobile and not used yet, or null. */
    public synchronized String smsCode(String mobile) { return smsCodes.get(mobile); }

    /** User id for a live sToken, or null. */
    public synchronized Long userIdForToken(String sToken) { return sToken == null ? null : sessions.get(sToken); }

    public synchronized User user(long id) { return users.get(id); }

    /** Video by id or mediaId, or null. */
    public synchronized Video video(String idOrMediaId) {
        if (idOrMediaId == null) return null;
        Video v = videos.get(idOrMediaId);
        if (v != null) return v;
        for (Video x : videos.values()) if (idOrMediaId.equals(x.mediaId)) return x;
        return null;
    }

    public synchronized boolean follows(long follower, long followee) { return findFollow(follower, followee) != null; }

    public synchronized boolean liked(String user, String videoId) { return findLike(user, videoId) != null; }

    /** Messages of one type (MSG_*) addressed to userId, oldest first. */
    public synchronized List<Message> messagesFor(long userId, int type) {
        List<Message> out = new ArrayList<Message>();
        for (Message m : messages) if (m.toUser == userId && m.type == type) out.add(m);
        return out;
    }

    // ---------------------------------------------------------------- helpers used by StubServer

    /** Current time in ms, strictly increasing between calls (so publishAt values stay unique). */
    public synchronized long now() {
        long t = System.currentTimeMillis();
        if (t <= lastTime) t = lastTime + 1;
        lastTime = t;
        return t;
    }

    synchronized String newSmsCode(String mobile) {
        String code = String.valueOf(1000 + random.nextInt(9000)); // the app's code field takes exactly 4 digits
        smsCodes.put(mobile, code);
        return code;
    }

    synchronized String newSession(long userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    synchronized User newUser(String nick) {
        while (users.containsKey(nextUserId)) nextUserId++;
        User u = new User();
        u.id = nextUserId++;
        u.nick = nick;
        u.regTime = now();
        users.put(u.id, u);
        return u;
    }

    synchronized User userByMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    synchronized Like findLike(String user, String videoId) {
        for (Like l : likes) if (l.user.equals(user) && l.videoId.equals(videoId)) return l;
        return null;
    }

    synchronized Follow findFollow(long follower, long followee) {
        for (Follow f : follows) if (f.follower == follower && f.followee == followee) return f;
        return null;
    }

    /** Relation of viewer towards target, in the app's codes. viewer may be null (guest). */
    synchronized int relation(Long viewer, long target) {
        if (viewer == null) return REL_STRANGER;
        if (viewer == target) return REL_SELF;
        boolean out = follows(viewer, target), in = follows(target, viewer);
        if (out && in) return REL_FRIENDS;
        if (out) return REL_FOLLOWING;
        if (in) return REL_MY_FAN;
        return REL_STRANGER;
    }

    synchronized int fansCount(long user) {
        int n = 0;
        for (Follow f : follows) if (f.followee == user) n++;
        return n;
    }

    synchronized Message addMessage(int type, long to, long from, String mediaId, String content, String atUser, int subType) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.type = type;
        m.toUser = to;
        m.fromUser = from;
        m.mediaId = mediaId;
        m.content = content;
        m.atUser = atUser;
        m.subType = subType;
        m.time = now();
        messages.add(m);
        return m;
    }

    // ---------------------------------------------------------------- seed

    /** Loads the classpath resource /server/seed.json. */
    public static Db seeded() {
        InputStream in = Db.class.getResourceAsStream("/server/seed.json");
        if (in == null) throw new IllegalStateException("seed file /server/seed.json is not on the class path");
        try {
            byte[] seed = StubServer.readAll(in);
            in.close();
            Db db = new Db();
            db.load(new JsonParser().parse(new String(seed, StandardCharsets.UTF_8)).getAsJsonObject());
            return db;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /server/seed.json", e);
        }
    }

    private static String str(JsonObject o, String k, String def) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    private static long num(JsonObject o, String k, long def) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsLong();
    }

    private static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    private synchronized void load(JsonObject s) {
        long start = System.currentTimeMillis();
        lastTime = start;
        for (JsonElement e : arr(s, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = num(o, "id", 0);
            u.nick = str(o, "nick", "user" + u.id);
            u.sex = str(o, "sex", "");
            u.birth = str(o, "birth", "");
            u.bio = str(o, "bio", "");
            u.mobile = str(o, "mobile", null);
            u.avatar = str(o, "avatar", null);
            u.regTime = start - num(o, "minutesAgo", 0) * 60000L;
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (JsonElement e : arr(s, "follows")) {
            JsonObject o = e.getAsJsonObject();
            Follow f = new Follow();
            f.follower = num(o, "follower", 0);
            f.followee = num(o, "followee", 0);
            f.time = start - num(o, "minutesAgo", 0) * 60000L;
            follows.add(f);
        }
        for (JsonElement e : arr(s, "hashtags")) {
            JsonObject o = e.getAsJsonObject();
            HashTag h = new HashTag();
            h.id = str(o, "id", "");
            h.name = str(o, "name", "");
            h.description = str(o, "description", "");
            h.status = (int) num(o, "status", 0);
            h.creator = num(o, "creator", 0);
            h.recommendFlag = (int) num(o, "recommendFlag", 0);
            h.rank = (int) num(o, "rank", 0);
            h.createTime = start - num(o, "minutesAgo", 0) * 60000L;
            hashtags.put(h.id, h);
        }
        for (JsonElement e : arr(s, "songs")) {
            JsonObject o = e.getAsJsonObject();
            Song g = new Song();
            g.id = str(o, "id", "");
            g.title = str(o, "title", "");
            g.author = str(o, "author", "");
            g.ownerId = str(o, "ownerId", "");
            g.offlineDesc = str(o, "offlineDesc", null);
            g.status = (int) num(o, "status", 0);
            g.musicType = (int) num(o, "musicType", 0);
            g.duration = (int) num(o, "duration", 0);
            g.original = o.has("original") && o.get("original").getAsBoolean();
            g.createTime = start - num(o, "minutesAgo", 0) * 60000L;
            songs.put(g.id, g);
        }
        for (JsonElement e : arr(s, "videos")) {
            JsonObject o = e.getAsJsonObject();
            Video v = new Video();
            v.id = str(o, "id", "");
            v.mediaId = str(o, "mediaId", "m" + v.id);
            v.owner = num(o, "owner", 0);
            v.title = str(o, "title", "");
            v.description = str(o, "description", "");
            v.musicId = str(o, "musicId", null);
            v.atUser = str(o, "atUser", null);
            v.privacySet = (int) num(o, "privacySet", 1);
            v.auditStatus = (int) num(o, "auditStatus", 2);
            v.duration = (int) num(o, "duration", 15);
            v.views = num(o, "views", 0);
            v.votes = num(o, "votes", 0);
            v.shares = num(o, "shares", 0);
            v.downloads = num(o, "downloads", 0);
            v.publishAt = start - num(o, "minutesAgo", 0) * 60000L;
            if (o.has("hashTagMap")) {
                for (Map.Entry<String, JsonElement> t : o.getAsJsonObject("hashTagMap").entrySet()) {
                    v.hashTagMap.put(t.getKey(), t.getValue().getAsString());
                }
            }
            videos.put(v.id, v);
        }
        for (JsonElement e : arr(s, "likes")) {
            JsonObject o = e.getAsJsonObject();
            Like l = new Like();
            l.user = str(o, "user", "");
            l.videoId = str(o, "video", "");
            l.time = start - num(o, "minutesAgo", 0) * 60000L;
            likes.add(l);
        }
        for (JsonElement e : arr(s, "comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment c = new Comment();
            c.id = nextCommentId++;
            c.mediaId = str(o, "mediaId", "");
            c.user = num(o, "user", 0);
            c.content = str(o, "content", "");
            c.publishAt = start - num(o, "minutesAgo", 0) * 60000L;
            comments.add(c);
            Video v = video(c.mediaId);
            if (v != null) v.comments++;
        }
        JsonElement t = s.get("trend");
        if (t != null && t.isJsonObject()) trend = t.getAsJsonObject();
        for (JsonElement e : arr(s, "officials")) {
            JsonObject o = e.getAsJsonObject();
            Official m = new Official();
            m.id = num(o, "id", 0);
            m.title = str(o, "title", "");
            m.body = str(o, "body", "");
            m.clickAction = str(o, "clickAction", null);
            m.time = start - num(o, "minutesAgo", 0) * 60000L;
            officials.add(m);
        }
    }

    /** Read set of official message ids for a user (created on demand). */
    public synchronized Set<Long> officialReadSet(long user) {
        Set<Long> s = officialRead.get(user);
        if (s == null) {
            s = new HashSet<Long>();
            officialRead.put(user, s);
        }
        return s;
    }
}
