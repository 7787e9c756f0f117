package com.telnevio.echo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.telnevio.echo.server.EchoServer.array;
import static com.telnevio.echo.server.EchoServer.data;
import static com.telnevio.echo.server.EchoServer.fail;
import static com.telnevio.echo.server.Store.b;
import static com.telnevio.echo.server.Store.i;
import static com.telnevio.echo.server.Store.newest;
import static com.telnevio.echo.server.Store.s;
import static com.telnevio.echo.server.Store.sorted;

/**
 * Part of the replacement of the app's API server (see EchoServer): profiles, follows, search,
 * messages, notifications and the leaderboards.
 */
final class SocialApi {

    static void register(EchoServer srv) {
        srv.on("GET", "/users/{n}", SocialApi::profile);
        srv.on("PUT", "/users/{n}/users/{n}/following", r -> follow(r, true));
        srv.on("DELETE", "/users/{n}/users/{n}/following", r -> follow(r, false));
        srv.on("GET", "/users/{n}/fans", r -> people(r, "followed", "follower"));
        srv.on("GET", "/users/{n}/following", r -> people(r, "follower", "followed"));
        srv.on("GET", "/search", SocialApi::search);
        srv.on("GET", "/advsearch", SocialApi::advancedSearch);
        srv.on("GET", "/users/{n}/messageheader", SocialApi::groups);
        srv.on("GET", "/senders/{n}/receivers/{n}/messages", SocialApi::messages);
        srv.on("POST", "/senders/{n}/receivers/{n}/messages", SocialApi::send);
        srv.on("DELETE", "/owners/{n}/linkeds/{n}/messageheader", SocialApi::deleteGroup);
        srv.on("GET", "/users/{n}/notification", SocialApi::notifications);
        srv.on("PUT", "/notifications/{n}", SocialApi::read);
        srv.on("GET", "/users/{n}/notification/unread/count", SocialApi::unread);
        srv.on("GET", "/leaderboard", r -> board(r, false));
        srv.on("GET", "/contributor", r -> board(r, true));
    }

    private static JsonObject profile(EchoServer.Req r) {
        return data(r.st.profile(r.user(r.id(0)), r.caller()));
    }

    /** PUT follows, DELETE unfollows; data holds the caller's followed ids. */
    private static JsonObject follow(EchoServer.Req r, boolean add) {
        JsonObject me = r.self(r.id(0));
        JsonObject them = r.user(r.id(1));
        int a = i(me, "id"), b = i(them, "id");
        if (a == b)
            throw fail(400, "You cannot follow yourself.");
        boolean had = r.st.t("follows").removeIf(f -> i(f, "follower") == a && i(f, "followed") == b);
        if (add) {
            JsonObject f = new JsonObject();
            f.addProperty("follower", a);
            f.addProperty("followed", b);
            r.st.add("follows", f);
            if (!had)
                r.st.notify(b, me, "follow", "profile_detail", a, "user", s(me, "s3_image_url"), r.st.name(me) + " started following you");
        }
        JsonArray followed = new JsonArray();
        for (JsonObject f : r.st.where("follows", f -> i(f, "follower") == a))
            followed.add(AccountApi.idObject(i(f, "followed")));
        JsonObject o = new JsonObject();
        o.add("followed", followed);
        return data(o);
    }

    /** Fans (who follow the user) or following (whom the user follows), newest first. */
    private static JsonObject people(EchoServer.Req r, String key, String other) {
        int viewer = r.caller();
        int uid = i(r.user(r.id(0)), "id");
        List<JsonObject> rows = sorted(r.st.where("follows", f -> i(f, key) == uid), newest());
        return data(users(r, r.page(rows).stream().map(f -> r.st.byId("users", i(f, other))).collect(Collectors.toList()), viewer));
    }

    static JsonArray users(EchoServer.Req r, List<JsonObject> rows, int viewer) {
        return array(rows.stream().map(u -> r.st.user(u, viewer)).collect(Collectors.toList()));
    }

    private static boolean contains(String text, String word) {
        return text.toLowerCase().contains(word.toLowerCase());
    }

    /**
     * ?s=word: {"video":[...], "user":[artists]}, the first 20 of each (the app pages on from
     * offset 20). With &type= (v = videos, any other = artists) and limit/offset: that page.
     */
    private static JsonObject search(EchoServer.Req r) {
        int viewer = r.caller();
        Store st = r.st;
        String word = r.q("s").trim();
        List<JsonObject> videos = sorted(st.where("videos", v -> contains(s(v, "name") + " " + s(v, "description") + " "
                + st.name(st.byId("users", i(v, "user_id"))) + " " + names(st.lookupAll("genres", v.getAsJsonArray("genres"))), word)), newest());
        List<JsonObject> artists = st.where("users", u -> st.isArtist(u) && contains(s(u, "username") + " " + s(u, "firstname") + " "
                + s(u, "lastname") + " " + s(u, "city"), word));
        if (r.query.containsKey("type"))
            return data(r.q("type").equals("v") ? VideoApi.videos(r, r.page(videos), viewer) : users(r, r.page(artists), viewer));
        JsonObject o = new JsonObject();
        o.add("video", VideoApi.videos(r, first(videos), viewer));
        o.add("user", users(r, first(artists), viewer));
        return data(o);
    }

    private static List<JsonObject> first(List<JsonObject> rows) {
        return rows.subList(0, Math.min(20, rows.size()));
    }

    private static String names(JsonArray items) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : items)
            sb.append(s(e.getAsJsonObject(), "name")).append(' ');
        return sb.toString();
    }

    /**
     * ?c=city&rangeMin=&rangeMax=&genres[]=&instruments[]=&collaboration=0/1 over artists, the
     * range on their resonance (0-10000 = any): {"soloist":[...], "band":[...]}, the first 20 of
     * each; with &type=s or b and limit/offset, the array of that page.
     */
    private static JsonObject advancedSearch(EchoServer.Req r) {
        int viewer = r.caller();
        Store st = r.st;
        String city = r.q("c").trim();
        int min = r.qi("rangeMin", 0), max = r.qi("rangeMax", 0);
        boolean collaboration = r.q("collaboration").equals("1") || r.q("collaboration").equalsIgnoreCase("true");
        List<String> genres = r.qs("genres[]"), instruments = r.qs("instruments[]");
        List<JsonObject> found = st.where("users", u -> {
            int resonance = st.resonance(i(u, "id"), 0);
            return st.isArtist(u) && contains(s(u, "city"), city)
                    && resonance >= min && (max <= 0 || max >= 10000 || resonance <= max)
                    && (!collaboration || b(u, "collaboration"))
                    && (genres.isEmpty() || genres.stream().anyMatch(g -> Store.has(u.getAsJsonArray("genres"), Integer.parseInt(g))))
                    && (instruments.isEmpty() || instruments.stream().anyMatch(g -> Store.has(u.getAsJsonArray("instruments"), Integer.parseInt(g))));
        });
        List<JsonObject> soloists = found.stream().filter(u -> !"band".equals(s(u, "artist_type"))).collect(Collectors.toList());
        List<JsonObject> bands = found.stream().filter(u -> "band".equals(s(u, "artist_type"))).collect(Collectors.toList());
        if (r.query.containsKey("type"))
            return data(users(r, r.page(r.q("type").equals("b") ? bands : soloists), viewer));
        JsonObject o = new JsonObject();
        o.add("soloist", users(r, first(soloists), viewer));
        o.add("band", users(r, first(bands), viewer));
        return data(o);
    }

    // region inbox

    private static boolean visible(Store st, JsonObject m, int owner) {
        int other = i(m, "sender") == owner ? i(m, "receiver") : i(m, "sender");
        return i(m, "id") > st.hiddenGroups.getOrDefault(owner + ":" + other, 0);
    }

    private static List<JsonObject> between(Store st, int a, int b) {
        return sorted(st.where("messages", m -> ((i(m, "sender") == a && i(m, "receiver") == b) || (i(m, "sender") == b && i(m, "receiver") == a))
                && visible(st, m, a)), newest());
    }

    /** One row per conversation: its last message, owner = the user, linked = the other one. */
    private static JsonObject groups(EchoServer.Req r) {
        JsonObject me = r.self(r.id(0));
        int uid = i(me, "id");
        Map<Integer, JsonObject> last = new LinkedHashMap<>();
        for (JsonObject m : sorted(r.st.where("messages", m -> (i(m, "sender") == uid || i(m, "receiver") == uid) && visible(r.st, m, uid)), newest()))
            last.putIfAbsent(i(m, "sender") == uid ? i(m, "receiver") : i(m, "sender"), m);
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : r.page(new ArrayList<>(last.entrySet()))) {
            JsonObject m = e.getValue(), o = new JsonObject();
            o.addProperty("id", i(m, "id"));
            o.addProperty("elapsed_time", Store.elapsed(Store.l(m, "time")));
            o.addProperty("message_read", i(m, "sender") == uid || b(m, "read"));
            o.addProperty("content", s(m, "content"));
            o.add("owner", r.st.shortUser(me));
            o.add("linked", r.st.shortUser(r.st.byId("users", e.getKey())));
            out.add(o);
        }
        return data(out);
    }

    /** Both directions, newest first; what the caller received is then read. */
    private static JsonObject messages(EchoServer.Req r) {
        int a = i(r.self(r.id(0)), "id"), b = i(r.user(r.id(1)), "id");
        List<JsonObject> rows = r.page(between(r.st, a, b));
        JsonArray out = new JsonArray();
        for (JsonObject m : rows) {
            out.add(r.st.message(m));
            if (i(m, "receiver") == a)
                m.addProperty("read", true);
        }
        return data(out);
    }

    /** JSON {content}: data is the new message. */
    private static JsonObject send(EchoServer.Req r) {
        JsonObject me = r.self(r.id(0));
        JsonObject them = r.user(r.id(1));
        String content = r.str("content").trim();
        if (content.isEmpty())
            throw fail(400, "The message is empty.");
        JsonObject m = new JsonObject();
        m.addProperty("sender", i(me, "id"));
        m.addProperty("receiver", i(them, "id"));
        m.addProperty("content", content);
        m.addProperty("read", false);
        r.st.add("messages", m);
        r.st.notify(i(them, "id"), me, "message", "message_detail", i(me, "id"), "message", s(me, "s3_image_url"),
                r.st.name(me) + " sent you a message: " + content);
        return data(r.st.message(m));
    }

    /** Hides the conversation's messages so far from the owner only. */
    private static JsonObject deleteGroup(EchoServer.Req r) {
        int owner = i(r.self(r.id(0)), "id"), linked = i(r.user(r.id(1)), "id");
        int lastId = r.st.t("messages").stream().mapToInt(m -> i(m, "id")).max().orElse(0);
        r.st.hiddenGroups.put(owner + ":" + linked, lastId);
        return data(true);
    }

    private static JsonObject notifications(EchoServer.Req r) {
        int uid = i(r.self(r.id(0)), "id");
        List<JsonObject> rows = r.page(sorted(r.st.where("notifications", n -> i(n, "user_id") == uid), newest()));
        return data(array(rows.stream().map(r.st::notification).collect(Collectors.toList())));
    }

    /** JSON {messageRead}. */
    private static JsonObject read(EchoServer.Req r) {
        JsonObject n = r.st.byId("notifications", r.id(0));
        if (n == null)
            throw fail(404, "Notification not found.");
        r.self(i(n, "user_id"));
        n.addProperty("read", !r.body.has("messageRead") || r.flag("messageRead"));
        return data(r.st.notification(n));
    }

    /** Unread notifications, and a past challenge that the user won and has not been told of yet. */
    private static JsonObject unread(EchoServer.Req r) {
        JsonObject me = r.self(r.id(0));
        int uid = i(me, "id");
        JsonObject o = new JsonObject();
        o.addProperty("notification_number", (int) r.st.t("notifications").stream().filter(n -> i(n, "user_id") == uid && !b(n, "read")).count());
        JsonElement won = JsonNull.INSTANCE;
        if (!me.has("won_seen"))
            me.add("won_seen", new JsonArray());
        for (JsonObject c : r.st.t("competitions")) {
            List<JsonObject> entries = r.st.entries(i(c, "id"));
            if (!r.st.active(c) && !entries.isEmpty() && i(entries.get(0), "user_id") == uid && !Store.has(me.getAsJsonArray("won_seen"), i(c, "id"))) {
                me.getAsJsonArray("won_seen").add(i(c, "id"));
                won = r.st.challenge(c);
                break;
            }
        }
        o.add("competition_won", won);
        return data(o);
    }

    // endregion

    // region leaderboards

    /** Artists by resonance, or contributors (users who gave gifts) by coins given, since a time. */
    static List<JsonObject> ranking(Store st, boolean contributors, long since) {
        List<JsonObject> rows = st.where("users", u -> contributors ? st.donation(i(u, "id"), 0) > 0 : st.isArtist(u));
        rows.sort(Comparator.comparingInt((JsonObject u) -> contributors ? st.donation(i(u, "id"), since) : st.resonance(i(u, "id"), since))
                .reversed().thenComparingInt(u -> i(u, "id")));
        return rows;
    }

    private static JsonObject boardUser(Store st, JsonObject u, int viewer, boolean contributors) {
        JsonObject o = st.user(u, viewer);
        if (contributors) {
            int id = i(u, "id");
            for (String k : new String[]{"resonance", "resonance_daily", "resonance_weekly"})
                o.remove(k);
            o.addProperty("donation", st.donation(id, 0));
            o.addProperty("donation_daily", st.donation(id, Store.since("daily")));
            o.addProperty("donation_weekly", st.donation(id, Store.since("weekly")));
        }
        return o;
    }

    /**
     * Without interval: {"daily"|"weekly"|"total": {"users": first 10, "me": {position (1-based),
     * user} or null}}. With ?interval=&limit=&offset=: {"<interval>": {"users": that page}}.
     */
    private static JsonObject board(EchoServer.Req r, boolean contributors) {
        int viewer = r.caller();
        Store st = r.st;
        JsonObject o = new JsonObject();
        String asked = r.q("interval");
        for (String interval : new String[]{"daily", "weekly", "total"}) {
            if (!asked.isEmpty() && !asked.equals(interval))
                continue;
            List<JsonObject> ranking = ranking(st, contributors, Store.since(interval));
            List<JsonObject> rows = asked.isEmpty() ? ranking.subList(0, Math.min(10, ranking.size())) : r.page(ranking);
            JsonObject board = new JsonObject();
            board.add("users", array(rows.stream().map(u -> boardUser(st, u, viewer, contributors)).collect(Collectors.toList())));
            if (asked.isEmpty()) {
                JsonElement me = JsonNull.INSTANCE;
                for (int p = 0; p < ranking.size(); p++)
                    if (i(ranking.get(p), "id") == viewer) {
                        JsonObject m = new JsonObject();
                        m.addProperty("position", p + 1);
                        m.add("user", boardUser(st, ranking.get(p), viewer, contributors));
                        me = m;
                    }
                board.add("me", me);
            }
            o.add(interval, board);
        }
        return data(o);
    }

    // endregion
}
