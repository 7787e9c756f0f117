/*
 * Registers the video routes on EchoServer. Each handler reads the request through Req, changes
 * the Store tables directly and wraps its result with data(). A clap adds a row only if the user
 * has none yet and notifies the video owner. Every share adds a new row, while a favourite or a
 * report replaces the user's earlier row. Deleting a video also removes its claps, comments,
 * shares, favourites and reports. List handlers sort newest first, then filter or re-sort, and
 * page the result with Req.page.
 */
package com.telnevio.echo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static com.telnevio.echo.server.EchoServer.array;
import static com.telnevio.echo.server.EchoServer.data;
import static com.telnevio.echo.server.EchoServer.fail;
import static com.telnevio.echo.server.Store.i;
import static com.telnevio.echo.server.Store.l;
import static com.telnevio.echo.server.Store.newest;
import static com.telnevio.echo.server.Store.s;
import static com.telnevio.echo.server.Store.sorted;

/**
 * Part of the replacement of the app's API server (see EchoServer): videos, their lists, claps,
 * shares, favourites, reports and comments, the feed and explore.
 */
final class VideoApi {

    static void register(EchoServer srv) {
        srv.on("POST", "/videos", VideoApi::post);
        srv.on("GET", "/videos", VideoApi::list);
        srv.on("GET", "/videos/{n}", VideoApi::get);
        srv.on("DELETE", "/videos/{n}", VideoApi::delete);
        srv.on("GET", "/videos/{n}/users/{n}", VideoApi::statistic);
        srv.on("PUT", "/videos/{n}/users/{n}", VideoApi::act);
        srv.on("POST", "/users/{n}/videos/{n}/report", VideoApi::report);
        srv.on("GET", "/videos/{n}/comments", VideoApi::comments);
        srv.on("PUT", "/videos/{n}/users/{n}/comments", VideoApi::comment);
        srv.on("POST", "/videos/{n}/users/{n}/comments", VideoApi::comment);
        srv.on("GET", "/videos/{n}/claps", VideoApi::clappers);
        srv.on("GET", "/users/{n}/videos", VideoApi::userVideos);
        srv.on("GET", "/users/{n}/videos/favourites", VideoApi::favourites);
        srv.on("GET", "/users/{n}/feed", VideoApi::feed);
        srv.on("GET", "/explore", VideoApi::explore);
    }

    static JsonArray videos(EchoServer.Req r, List<JsonObject> rows, int viewer) {
        return array(rows.stream().map(v -> r.st.video(v, viewer)).collect(Collectors.toList()));
    }

    private static JsonArray ids(JsonElement e) {
        JsonArray ids = new JsonArray();
        if (e != null && e.isJsonArray())
            for (JsonElement x : e.getAsJsonArray())
                ids.add(x.isJsonObject() ? x.getAsJsonObject().get("id").getAsInt() : x.getAsInt());
        return ids;
    }

    /** JSON {name, description, s3_video_url, s3_image_url, duration, genres, instruments, competition_id}. */
    private static JsonObject post(EchoServer.Req r) {
        JsonObject me = r.me();
        if (r.str("s3_video_url").isEmpty())
            throw fail(400, "The video URL is missing.");
        int competitionId = r.body.has("competition_id") ? r.body.get("competition_id").getAsInt() : -1;
        if (competitionId > 0) {
            JsonObject c = r.st.byId("competitions", competitionId);
            if (c == null || !r.st.active(c))
                throw fail(400, "This challenge is not open.");
            if (r.st.videosOf(i(me, "id")).stream().anyMatch(v -> i(v, "competition_id") == competitionId))
                throw fail(400, "You already joined this challenge.");
        }
        JsonObject v = new JsonObject();
        v.addProperty("user_id", i(me, "id"));
        for (String k : new String[]{"name", "description", "s3_video_url", "s3_image_url", "s3_preview_url"})
            v.addProperty(k, r.str(k));
        int duration = r.body.has("duration") ? r.body.get("duration").getAsInt() : 0;
        v.addProperty("duration", duration > 10000 ? duration / 1000 : duration);
        v.add("genres", ids(r.body.get("genres")));
        v.add("instruments", ids(r.body.get("instruments")));
        v.addProperty("featured", false);
        v.addProperty("views", 0);
        v.addProperty("competition_id", Math.max(competitionId, 0));
        r.st.add("videos", v);
        return data(r.st.video(v, i(me, "id")));
    }

    /** ?featured=1, ?viewed=1, ?last=1, ?clapped=1 or ?genres[]=id, with limit and offset. */
    private static JsonObject list(EchoServer.Req r) {
        int viewer = r.caller();
        Store st = r.st;
        List<JsonObject> rows = sorted(st.where("videos", v -> true), newest());
        if (r.q("featured").equals("1"))
            rows = rows.stream().filter(v -> Store.b(v, "featured")).collect(Collectors.toList());
        if (r.q("viewed").equals("1"))
            rows.sort(Comparator.comparingInt((JsonObject v) -> i(v, "views")).reversed());
        if (r.q("clapped").equals("1"))
            rows.sort(Comparator.comparingInt((JsonObject v) -> st.countOn("claps", i(v, "id"))).reversed());
        List<String> genres = r.qs("genres[]");
        if (!genres.isEmpty())
            rows = rows.stream().filter(v -> genres.stream().anyMatch(g -> Store.has(v.getAsJsonArray("genres"), Integer.parseInt(g))))
                    .collect(Collectors.toList());
        return data(videos(r, r.page(rows), viewer));
    }

    /** One video; each read counts as a view. */
    private static JsonObject get(EchoServer.Req r) {
        int viewer = r.caller();
        JsonObject v = r.video(r.id(0));
        v.addProperty("views", i(v, "views") + 1);
        return data(r.st.video(v, viewer));
    }

    private static JsonObject delete(EchoServer.Req r) {
        JsonObject v = r.video(r.id(0));
        r.self(i(v, "user_id"));
        int id = i(v, "id");
        r.st.t("videos").remove(v);
        for (String table : new String[]{"claps", "comments", "shares", "favourites", "reports"})
            r.st.t(table).removeIf(o -> i(o, "video_id") == id);
        return data(true);
    }

    private static JsonObject statistic(EchoServer.Req r) {
        r.caller();
        return data(r.st.stats(i(r.video(r.id(0)), "id"), r.id(1), "clapped", "favourites", "reported", "shared"));
    }

    private static JsonObject row(int videoId, int userId) {
        JsonObject o = new JsonObject();
        o.addProperty("video_id", videoId);
        o.addProperty("user_id", userId);
        return o;
    }

    /** JSON {"clapped":bool} claps or unclaps, {"shared":true} shares, {"favourites":bool} (un)favourites. */
    private static JsonObject act(EchoServer.Req r) {
        JsonObject v = r.video(r.id(0));
        JsonObject me = r.self(r.id(1));
        int vid = i(v, "id"), uid = i(me, "id");
        Store st = r.st;
        if (r.body.has("clapped")) {
            boolean done = st.did("claps", vid, uid);
            if (r.flag("clapped") && !done) {
                st.add("claps", row(vid, uid));
                st.notify(i(v, "user_id"), me, "clap", "video_clap_list", vid, "video", s(v, "s3_image_url"),
                        st.name(me) + " clapped your video \"" + s(v, "name") + "\"");
            } else if (!r.flag("clapped"))
                st.t("claps").removeIf(o -> i(o, "video_id") == vid && i(o, "user_id") == uid);
        } else if (r.body.has("shared")) {
            st.add("shares", row(vid, uid));
        } else if (r.body.has("favourites")) {
            st.t("favourites").removeIf(o -> i(o, "video_id") == vid && i(o, "user_id") == uid);
            if (r.flag("favourites"))
                st.add("favourites", row(vid, uid));
        } else
            throw fail(400, "Send clapped, shared or favourites.");
        JsonObject o = st.stats(vid, uid, "clapped", "favourites", "reported", "shared");
        o.addProperty("num_clap", String.valueOf(st.countOn("claps", vid)));
        o.addProperty("num_share", String.valueOf(st.countOn("shares", vid)));
        return data(o);
    }

    /** ?code=inappropriate or spam. */
    private static JsonObject report(EchoServer.Req r) {
        JsonObject me = r.self(r.id(0));
        int vid = i(r.video(r.id(1)), "id"), uid = i(me, "id");
        r.st.t("reports").removeIf(o -> i(o, "video_id") == vid && i(o, "user_id") == uid);
        JsonObject o = row(vid, uid);
        o.addProperty("code", r.q("code"));
        r.st.add("reports", o);
        return data(true);
    }

    private static JsonObject comments(EchoServer.Req r) {
        int viewer = r.caller();
        int vid = i(r.video(r.id(0)), "id");
        JsonArray out = new JsonArray();
        for (JsonObject c : r.page(sorted(r.st.where("comments", c -> i(c, "video_id") == vid), newest()))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", i(c, "id"));
            o.addProperty("content", s(c, "content"));
            o.addProperty("elapsed_time", Store.elapsed(l(c, "time")));
            o.add("user", r.st.user(r.st.byId("users", i(c, "user_id")), viewer));
            out.add(o);
        }
        return data(out);
    }

    /** JSON {message}. */
    private static JsonObject comment(EchoServer.Req r) {
        JsonObject v = r.video(r.id(0));
        JsonObject me = r.self(r.id(1));
        String text = r.str("message").trim();
        if (text.isEmpty())
            throw fail(400, "The comment is empty.");
        JsonObject c = row(i(v, "id"), i(me, "id"));
        c.addProperty("content", text);
        r.st.add("comments", c);
        r.st.notify(i(v, "user_id"), me, "comment", "video_comment_list", i(v, "id"), "video", s(v, "s3_image_url"),
                r.st.name(me) + " commented on \"" + s(v, "name") + "\": " + text);
        JsonObject o = new JsonObject();
        o.addProperty("id", i(c, "id"));
        o.addProperty("content", text);
        o.addProperty("elapsed_time", Store.elapsed(l(c, "time")));
        o.add("user", r.st.user(me, i(me, "id")));
        return data(o);
    }

    private static JsonObject clappers(EchoServer.Req r) {
        int viewer = r.caller();
        int vid = i(r.video(r.id(0)), "id");
        JsonArray out = new JsonArray();
        for (JsonObject c : r.page(sorted(r.st.where("claps", c -> i(c, "video_id") == vid), newest()))) {
            JsonObject o = new JsonObject();
            o.add("user", r.st.user(r.st.byId("users", i(c, "user_id")), viewer));
            out.add(o);
        }
        return data(out);
    }

    private static JsonObject userVideos(EchoServer.Req r) {
        int viewer = r.caller();
        return data(videos(r, r.page(r.st.videosOf(i(r.user(r.id(0)), "id"))), viewer));
    }

    private static JsonObject favourites(EchoServer.Req r) {
        int viewer = r.caller();
        int uid = i(r.user(r.id(0)), "id");
        List<JsonObject> rows = sorted(r.st.where("favourites", f -> i(f, "user_id") == uid), newest()).stream()
                .map(f -> r.st.byId("videos", i(f, "video_id"))).filter(v -> v != null).collect(Collectors.toList());
        return data(videos(r, r.page(rows), viewer));
    }

    /** Videos of the users that this user follows, newest first, the video under key "0". */
    private static JsonObject feed(EchoServer.Req r) {
        JsonObject me = r.self(r.id(0));
        int uid = i(me, "id");
        List<Integer> followed = r.st.where("follows", f -> i(f, "follower") == uid).stream()
                .map(f -> i(f, "followed")).collect(Collectors.toList());
        JsonArray out = new JsonArray();
        for (JsonObject v : r.page(sorted(r.st.where("videos", v -> followed.contains(i(v, "user_id"))), newest()))) {
            JsonObject o = new JsonObject();
            o.addProperty("event_label", "Posted by " + r.st.name(r.st.byId("users", i(v, "user_id"))));
            o.addProperty("event_time", Store.date(l(v, "time")));
            o.addProperty("event_time_formatted", Store.elapsed(l(v, "time")));
            o.add("0", r.st.video(v, uid));
            out.add(o);
        }
        return data(out);
    }

    /** The first ten of the artists' leaderboard and of the featured, trending, most viewed and last videos. */
    private static JsonObject explore(EchoServer.Req r) {
        int viewer = r.caller();
        Store st = r.st;
        JsonObject o = new JsonObject();
        o.add("leaderboard", SocialApi.users(r, top(SocialApi.ranking(st, false, 0)), viewer));
        List<JsonObject> all = sorted(st.where("videos", v -> true), newest());
        o.add("featured", videos(r, top(all.stream().filter(v -> Store.b(v, "featured")).collect(Collectors.toList())), viewer));
        o.add("trending", videos(r, top(sorted(new ArrayList<>(all),
                Comparator.comparingInt((JsonObject v) -> st.countOn("claps", i(v, "id"))).reversed())), viewer));
        o.add("most_viewed", videos(r, top(sorted(new ArrayList<>(all),
                Comparator.comparingInt((JsonObject v) -> i(v, "views")).reversed())), viewer));
        o.add("last", videos(r, top(all), viewer));
        return data(o);
    }

    private static List<JsonObject> top(List<JsonObject> rows) {
        return rows.subList(0, Math.min(10, rows.size()));
    }
}
