/*
 * Keeps an in-memory copy of the API data as named lists of Gson objects, filled by load() from
 * the class-path seed after the base URL is put in and relative minutes or days are turned into
 * absolute times. Until load() has run, t() gives null for every table. Field readers give 0, ""
 * or false for missing or null values. add() numbers rows from a counter per table that starts
 * after the highest seeded id. The shape methods build reply objects on each call by scanning the
 * tables for counts and by resolving codes against the config lists.
 */
package com.telnevio.echo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Part of the replacement of the app's API server (see EchoServer): the in-memory store, seeded
 * from /echo-seed.json on the class path, and the JSON shapes that ListenerService maps, built
 * from it at reply time.
 */
final class Store {

    static final long MIN = 60_000L, DAY = 24 * 60 * MIN;

    final String base;
    JsonObject config, texts;
    final Map<String, List<JsonObject>> tables = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, byte[]> objects = new HashMap<>();
    final Map<String, String> objectTypes = new HashMap<>();
    final Map<String, Integer> hiddenGroups = new HashMap<>();
    private final Map<String, Integer> nextIds = new HashMap<>();

    Store(String base) {
        this.base = base;
    }

    /**
     * Loads the seed; "{base}" stands for http://127.0.0.1:port and "ago" (minutes) becomes
     * "time". Issued tokens are kept: they still name the same seeded user ids.
     */
    void load() {
        String text;
        try (InputStream in = Store.class.getResourceAsStream("/echo-seed.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("echo-seed.json not on the class path", e);
        }
        JsonObject seed = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        long now = System.currentTimeMillis();
        tables.clear();
        objects.clear();
        objectTypes.clear();
        hiddenGroups.clear();
        nextIds.clear();
        config = seed.getAsJsonObject("config");
        texts = seed.getAsJsonObject("texts");
        for (String name : new String[]{"users", "follows", "videos", "comments", "claps", "shares", "favourites",
                "reports", "competitions", "gifts", "gift_sends", "recharges", "withdrawals", "coin_history",
                "point_history", "messages", "notifications", "faqs"}) {
            List<JsonObject> rows = new ArrayList<>();
            JsonArray arr = seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
            for (JsonElement e : arr) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("ago")) o.addProperty("time", now - o.remove("ago").getAsLong() * MIN);
                if (o.has("ends_in_days")) o.addProperty("ends", now + (long) (o.remove("ends_in_days").getAsDouble() * DAY));
                rows.add(o);
            }
            tables.put(name, rows);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("objects").entrySet()) {
            objects.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
            objectTypes.put(e.getKey(), "image/png");
        }
    }

    // region rows and fields

    List<JsonObject> t(String name) {
        return tables.get(name);
    }

    List<JsonObject> where(String name, Predicate<JsonObject> p) {
        return t(name).stream().filter(p).collect(Collectors.toList());
    }

    JsonObject byId(String name, int id) {
        for (JsonObject o : t(name)) if (i(o, "id") == id) return o;
        return null;
    }

    JsonObject add(String name, JsonObject row) {
        int id = nextIds.computeIfAbsent(name, k -> t(k).stream().mapToInt(o -> i(o, "id")).max().orElse(0) + 1);
        nextIds.put(name, id + 1);
        row.addProperty("id", id);
        if (!row.has("time")) row.addProperty("time", System.currentTimeMillis());
        t(name).add(row);
        return row;
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static <T> List<T> sorted(List<T> rows, Comparator<T> c) {
        rows.sort(c);
        return rows;
    }

    static Comparator<JsonObject> newest() {
        return Comparator.comparingLong((JsonObject o) -> l(o, "time")).thenComparingInt(o -> i(o, "id")).reversed();
    }

    static boolean has(JsonArray ids, int id) {
        for (JsonElement e : ids) if (e.getAsInt() == id) return true;
        return false;
    }

    // endregion

    // region tokens and accounts

    String issue(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    JsonObject userBy(String key, String value) {
        for (JsonObject u : t("users")) if (!value.isEmpty() && s(u, key).equalsIgnoreCase(value)) return u;
        return null;
    }

    boolean isArtist(JsonObject u) {
        return "artist".equals(s(u, "typology"));
    }

    String name(JsonObject u) {
        return s(u, "firstname").isEmpty() ? s(u, "username") : s(u, "firstname");
    }

    // endregion

    // region counters

    List<JsonObject> videosOf(int uid) {
        return sorted(where("videos", v -> i(v, "user_id") == uid), newest());
    }

    int countOn(String table, int videoId) {
        return (int) t(table).stream().filter(o -> i(o, "video_id") == videoId).count();
    }

    boolean did(String table, int videoId, int userId) {
        return t(table).stream().anyMatch(o -> i(o, "video_id") == videoId && i(o, "user_id") == userId);
    }

    /** Claps, comments and shares on the artist's videos and gift coins received, since the given time. */
    int resonance(int uid, long since) {
        List<Integer> vids = videosOf(uid).stream().map(v -> i(v, "id")).collect(Collectors.toList());
        int n = 0;
        for (String table : new String[]{"claps", "comments", "shares"})
            n += (int) t(table).stream().filter(o -> vids.contains(i(o, "video_id")) && l(o, "time") >= since).count();
        return n + t("gift_sends").stream().filter(o -> i(o, "receiver") == uid && l(o, "time") >= since).mapToInt(o -> i(o, "coins")).sum();
    }

    int donation(int uid, long since) {
        return t("gift_sends").stream().filter(o -> i(o, "sender") == uid && l(o, "time") >= since).mapToInt(o -> i(o, "coins")).sum();
    }

    static long since(String interval) {
        long now = System.currentTimeMillis();
        return "daily".equals(interval) ? now - DAY : "weekly".equals(interval) ? now - 7 * DAY : 0;
    }

    // endregion

    // region time texts

    static String elapsed(long time) {
        long m = Math.max(0, (System.currentTimeMillis() - time) / MIN);
        if (m < 1) return "now";
        if (m < 60) return m + " min ago";
        if (m < 24 * 60) return (m / 60) + " h ago";
        long d = m / (24 * 60);
        return d == 1 ? "1 day ago" : d + " days ago";
    }

    static String day(long time) {
        long d = (System.currentTimeMillis() - time) / DAY;
        return d < 1 ? "Today" : d < 2 ? "Yesterday" : new SimpleDateFormat("dd MMM yyyy").format(new Date(time));
    }

    static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    // endregion

    // region shapes

    JsonElement lookup(String list, String key, JsonElement value) {
        if (value == null || value.isJsonNull()) return JsonNull.INSTANCE;
        for (JsonElement e : config.getAsJsonArray(list))
            if (e.getAsJsonObject().get(key).getAsString().equals(value.getAsString())) return e.deepCopy();
        return JsonNull.INSTANCE;
    }

    JsonArray lookupAll(String list, JsonArray ids) {
        JsonArray out = new JsonArray();
        if (ids != null) for (JsonElement id : ids) {
            JsonElement e = lookup(list, "id", id);
            if (!e.isJsonNull()) out.add(e);
        }
        return out;
    }

    /** The User shape (models/User.java) of a stored user, counters computed now. */
    JsonObject user(JsonObject u, int viewer) {
        int id = i(u, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        for (String k : new String[]{"username", "email", "firstname", "lastname", "city", "bio", "registration_step", "push_token", "s3_image_url", "s3_header_url"})
            o.addProperty(k, s(u, k));
        if (s(u, "firstname").isEmpty()) o.addProperty("firstname", s(u, "username"));
        for (String k : new String[]{"ask_new_password", "collaboration", "send_notification"})
            o.addProperty(k, b(u, k));
        o.add("typology", lookup("typologies", "code", u.get("typology")));
        o.add("artist_type", lookup("artist_types", "code", u.get("artist_type")));
        o.add("spectator_role", lookup("spectator_roles", "code", u.get("spectator_role")));
        o.add("genres", lookupAll("genres", u.getAsJsonArray("genres")));
        o.add("instruments", lookupAll("instruments", u.getAsJsonArray("instruments")));
        int fans = (int) t("follows").stream().filter(f -> i(f, "followed") == id).count();
        o.addProperty("num_followed", (int) t("follows").stream().filter(f -> i(f, "follower") == id).count());
        o.addProperty("num_following", fans);
        o.addProperty("num_fans", fans);
        List<JsonObject> videos = videosOf(id);
        o.addProperty("num_claps", videos.stream().mapToInt(v -> countOn("claps", i(v, "id"))).sum());
        o.addProperty("num_comments", videos.stream().mapToInt(v -> countOn("comments", i(v, "id"))).sum());
        o.addProperty("num_shares", videos.stream().mapToInt(v -> countOn("shares", i(v, "id"))).sum());
        o.addProperty("num_posts", videos.size());
        o.addProperty("num_challenges", (int) videos.stream().filter(v -> i(v, "competition_id") > 0).map(v -> i(v, "competition_id")).distinct().count());
        o.addProperty("num_coin", i(u, "num_coin"));
        o.addProperty("coin", i(u, "num_coin"));
        o.addProperty("num_point", i(u, "num_point"));
        o.addProperty("tot_point", i(u, "tot_point"));
        o.addProperty("resonance", resonance(id, 0));
        o.addProperty("resonance_daily", resonance(id, since("daily")));
        o.addProperty("resonance_weekly", resonance(id, since("weekly")));
        o.addProperty("isFollowed", t("follows").stream().anyMatch(f -> i(f, "follower") == viewer && i(f, "followed") == id));
        return o;
    }

    JsonObject profile(JsonObject u, int viewer) {
        JsonObject o = user(u, viewer);
        JsonArray videos = new JsonArray();
        for (JsonObject v : videosOf(i(u, "id"))) videos.add(video(v, viewer));
        o.add("videos", videos);
        return o;
    }

    /** ShortUser: id, firstname, s3_image_url, description. */
    JsonObject shortUser(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(u, "id"));
        o.addProperty("firstname", name(u));
        o.addProperty("s3_image_url", s(u, "s3_image_url"));
        JsonElement type = isArtist(u) ? lookup("artist_types", "code", u.get("artist_type")) : lookup("spectator_roles", "code", u.get("spectator_role"));
        o.addProperty("description", type.isJsonNull() ? "" : s(type.getAsJsonObject(), "name"));
        return o;
    }

    JsonObject stats(int videoId, int userId, String a, String b, String c, String d) {
        JsonObject o = new JsonObject();
        o.addProperty(a, did("claps", videoId, userId));
        o.addProperty(b, did("favourites", videoId, userId));
        o.addProperty(c, did("reports", videoId, userId));
        o.addProperty(d, did("shares", videoId, userId));
        return o;
    }

    /** The Video shape (models/Video.java); counts are numeric strings. */
    JsonObject video(JsonObject v, int viewer) {
        int id = i(v, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(id));
        for (String k : new String[]{"name", "description", "s3_image_url", "s3_video_url", "s3_preview_url"})
            o.addProperty(k, s(v, k));
        o.addProperty("num_clap", String.valueOf(countOn("claps", id)));
        o.addProperty("num_view", String.valueOf(i(v, "views")));
        o.addProperty("num_share", String.valueOf(countOn("shares", id)));
        o.addProperty("num_comment", String.valueOf(countOn("comments", id)));
        o.add("genres", lookupAll("genres", v.getAsJsonArray("genres")));
        o.add("instruments", lookupAll("instruments", v.getAsJsonArray("instruments")));
        JsonObject owner = byId("users", i(v, "user_id"));
        o.add("user", owner == null ? JsonNull.INSTANCE : user(owner, viewer));
        o.add("statistic", stats(id, viewer, "isClapped", "isFavourite", "isReported", "isShared"));
        int duration = i(v, "duration");
        o.addProperty("duration", duration);
        o.addProperty("duration_formatted", String.format("%d:%02d", duration / 60, duration % 60));
        JsonObject comp = byId("competitions", i(v, "competition_id"));
        o.addProperty("label_text", comp != null ? s(comp, "name") : b(v, "featured") ? "Featured" : "");
        o.addProperty("label_color", comp != null ? s(comp, "label_color") : "#E53935");
        o.addProperty("elapsed_time", elapsed(l(v, "time")));
        return o;
    }

    List<JsonObject> entries(int competitionId) {
        return sorted(where("videos", v -> i(v, "competition_id") == competitionId),
                Comparator.comparingInt((JsonObject v) -> countOn("claps", i(v, "id"))).reversed().thenComparingLong(v -> l(v, "time")));
    }

    boolean active(JsonObject c) {
        return l(c, "ends") > System.currentTimeMillis();
    }

    /** The Challenge shape; a past challenge's winner is its most clapped entry. */
    JsonObject challenge(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(c, "id"));
        boolean active = active(c);
        o.addProperty("status", active ? "active" : "past");
        List<JsonObject> entries = entries(i(c, "id"));
        JsonArray users = new JsonArray();
        List<Integer> seen = new ArrayList<>();
        for (JsonObject v : entries) {
            JsonObject u = byId("users", i(v, "user_id"));
            if (u != null && !seen.contains(i(u, "id"))) {
                seen.add(i(u, "id"));
                users.add(shortUser(u));
            }
        }
        o.add("first_position", users.size() > 0 ? users.get(0) : JsonNull.INSTANCE);
        o.add("users", users);
        o.addProperty("num_videos", entries.size());
        long days = (l(c, "ends") - System.currentTimeMillis() + DAY - 1) / DAY;
        o.addProperty("days_left", active ? (days == 1 ? "1 day left" : days + " days left") : "Ended");
        for (String k : new String[]{"label_color", "name", "sponsor_name", "sponsor_url", "s3_image_url", "description", "rules", "prizes"})
            o.addProperty(k, s(c, k));
        return o;
    }

    JsonObject competitionVideo(JsonObject v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(v, "id"));
        o.addProperty("name", s(v, "name"));
        o.addProperty("s3_image_url", s(v, "s3_image_url"));
        o.addProperty("elapsed_time", elapsed(l(v, "time")));
        o.addProperty("num_clap", String.valueOf(countOn("claps", i(v, "id"))));
        JsonObject u = byId("users", i(v, "user_id"));
        o.add("user", u == null ? JsonNull.INSTANCE : shortUser(u));
        return o;
    }

    JsonObject message(JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(m, "id"));
        o.addProperty("elapsed_time", elapsed(l(m, "time")));
        o.addProperty("day", day(l(m, "time")));
        o.addProperty("content", s(m, "content"));
        o.add("sender", shortUser(byId("users", i(m, "sender"))));
        o.add("receiver", shortUser(byId("users", i(m, "receiver"))));
        return o;
    }

    JsonObject notification(JsonObject n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(n, "id"));
        o.addProperty("elapsed_time", elapsed(l(n, "time")));
        JsonObject entity = new JsonObject();
        entity.addProperty("id", i(n, "entity_id"));
        entity.addProperty("type", s(n, "entity_type"));
        o.add("entity", entity);
        o.addProperty("s3_url", s(n, "s3_url"));
        o.addProperty("day", day(l(n, "time")));
        o.addProperty("message_read", b(n, "read"));
        o.addProperty("type", s(n, "type"));
        o.addProperty("goto", s(n, "goto"));
        o.addProperty("content", s(n, "content"));
        return o;
    }

    /** Records a notification for a user about an action of another one (none for one's own). */
    void notify(int userId, JsonObject actor, String type, String go, int entityId, String entityType, String s3Url, String content) {
        if (actor != null && i(actor, "id") == userId) return;
        JsonObject n = new JsonObject();
        n.addProperty("user_id", userId);
        n.addProperty("type", type);
        n.addProperty("goto", go);
        n.addProperty("entity_id", entityId);
        n.addProperty("entity_type", entityType);
        n.addProperty("s3_url", s3Url);
        n.addProperty("content", content);
        n.addProperty("read", false);
        add("notifications", n);
    }

    // endregion
}
