package com.telnevio.echo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.UUID;

import static com.telnevio.echo.server.EchoServer.data;
import static com.telnevio.echo.server.EchoServer.fail;
import static com.telnevio.echo.server.Store.i;
import static com.telnevio.echo.server.Store.s;

/**
 * Part of the replacement of the app's API server (see EchoServer): OAuth tokens, configs,
 * settings and the user account calls.
 */
final class AccountApi {

    static void register(EchoServer srv) {
        srv.on("POST", "/oauth/v2/token", AccountApi::token);
        srv.on("POST", "/oauth/v2/token/facebook", AccountApi::facebook);
        srv.on("GET", "/configs", AccountApi::configs);
        srv.on("GET", "/settings", AccountApi::settings);
        srv.on("POST", "/passwords", AccountApi::forgotPassword);
        srv.on("POST", "/users", AccountApi::register);
        srv.on("GET", "/users", AccountApi::available);
        srv.on("PUT", "/users/{n}", AccountApi::putUser);
        srv.on("DELETE", "/users/{n}", AccountApi::deleteUser);
        srv.on("PUT", "/users/{n}/password", AccountApi::password);
    }

    private static JsonObject tokenReply(Store st, int userId) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", st.issue(userId));
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", 3600);
        o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("scope", userId == 0 ? "client" : "user");
        return o;
    }

    /** Form post: grant_type client_credentials, or password with username (or email) and password. */
    private static JsonObject token(EchoServer.Req r) {
        String grant = r.str("grant_type");
        if (grant.equals("client_credentials"))
            return tokenReply(r.st, 0);
        if (!grant.equals("password"))
            throw fail(400, "Unsupported grant type.");
        JsonObject u = r.st.userBy("username", r.str("username"));
        if (u == null)
            u = r.st.userBy("email", r.str("username"));
        if (u == null || s(u, "password").isEmpty() || !s(u, "password").equals(r.str("password")))
            throw fail(400, "Invalid username and password combination.");
        return tokenReply(r.st, i(u, "id"));
    }

    /** Form post: username = Facebook user id, password = Facebook access token; creates the account once. */
    private static JsonObject facebook(EchoServer.Req r) {
        String fbId = r.str("username");
        if (fbId.isEmpty() || r.str("password").isEmpty())
            throw fail(400, "Facebook id and token are required.");
        JsonObject u = r.st.userBy("facebook_id", fbId);
        if (u == null) {
            u = newUser(r.st, "fb" + fbId, "", "", "");
            u.addProperty("facebook_id", fbId);
            u.addProperty("registration_step", "facebook");
        }
        return tokenReply(r.st, i(u, "id"));
    }

    static JsonObject newUser(Store st, String username, String email, String password, String city) {
        JsonObject u = new JsonObject();
        u.addProperty("username", username);
        u.addProperty("email", email);
        u.addProperty("password", password);
        u.addProperty("firstname", "");
        u.addProperty("lastname", "");
        u.addProperty("city", city);
        u.addProperty("bio", "");
        u.addProperty("registration_step", "typology");
        u.addProperty("ask_new_password", false);
        u.addProperty("collaboration", false);
        u.addProperty("send_notification", true);
        u.addProperty("s3_image_url", st.base + "/" + EchoServer.BUCKET + "/avatar.png");
        u.addProperty("s3_header_url", st.base + "/" + EchoServer.BUCKET + "/cover.png");
        u.add("typology", JsonNull.INSTANCE);
        u.add("artist_type", JsonNull.INSTANCE);
        u.add("spectator_role", JsonNull.INSTANCE);
        u.add("genres", new JsonArray());
        u.add("instruments", new JsonArray());
        u.addProperty("num_coin", 0);
        u.addProperty("num_point", 0);
        u.addProperty("tot_point", 0);
        return st.add("users", u);
    }

    /** Public to any caller with a known token or none; a token this server does not know gets code 1000. */
    private static JsonObject configs(EchoServer.Req r) {
        if (r.token() != null && !r.st.tokens.containsKey(r.token())) {
            JsonObject e = new JsonObject();
            e.addProperty("code", 1000);
            e.addProperty("message", "The access token provided is invalid.");
            JsonObject o = new JsonObject();
            o.add("error", e);
            throw new EchoServer.ApiError(401, o);
        }
        return data(r.st.config.deepCopy());
    }

    private static JsonObject settings(EchoServer.Req r) {
        JsonObject me = r.me();
        int id = i(me, "id");
        JsonObject o = new JsonObject();
        o.add("user", r.st.user(me, id));
        o.addProperty("registration_step", s(me, "registration_step"));
        JsonArray followed = new JsonArray();
        for (JsonObject f : r.st.where("follows", f -> i(f, "follower") == id))
            followed.add(idObject(i(f, "followed")));
        o.add("followed", followed);
        JsonArray competitions = new JsonArray();
        r.st.videosOf(id).stream().map(v -> i(v, "competition_id")).filter(c -> c > 0).distinct()
                .forEach(c -> competitions.add(idObject(c)));
        o.add("competition_ids", competitions);
        return data(o);
    }

    static JsonObject idObject(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    /** JSON {email}: a known email gets data; no mail leaves this server. */
    private static JsonObject forgotPassword(EchoServer.Req r) {
        r.caller();
        JsonObject u = r.st.userBy("email", r.str("email").trim());
        if (u == null)
            throw fail(404, "No account uses this email.");
        JsonObject o = new JsonObject();
        o.addProperty("email", s(u, "email"));
        return data(o);
    }

    /** JSON {username, password, email, city}. */
    private static JsonObject register(EchoServer.Req r) {
        r.caller();
        String username = r.str("username"), email = r.str("email"), password = r.str("password");
        if (username.isEmpty() || email.isEmpty() || password.isEmpty())
            throw fail(400, "Username, email and password are required.");
        if (r.st.userBy("username", username) != null)
            throw fail(400, "This username is already taken.");
        if (r.st.userBy("email", email) != null)
            throw fail(400, "This email is already used.");
        JsonObject u = newUser(r.st, username, email, password, r.str("city"));
        return data(r.st.user(u, i(u, "id")));
    }

    /** ?username= or ?email=: the accounts using it (an empty array when it is free). */
    private static JsonObject available(EchoServer.Req r) {
        r.caller();
        JsonArray found = new JsonArray();
        for (String key : new String[]{"username", "email"}) {
            JsonObject u = r.st.userBy(key, r.q(key).trim());
            if (u != null) {
                JsonObject o = idObject(i(u, "id"));
                o.addProperty(key, s(u, key));
                found.add(o);
            }
        }
        return data(found);
    }

    /**
     * The user's own data: the whole user (email, firstname, city, typology, artist_type,
     * spectator_role, genres, instruments, images...) or single keys (bio, city, collaboration,
     * notification, push_token). The sign-up ends when a user with a type saves genres.
     */
    private static JsonObject putUser(EchoServer.Req r) {
        JsonObject me = r.self(r.id(0));
        JsonObject b = r.body;
        for (String key : new String[]{"username", "email"}) {
            JsonObject other = r.st.userBy(key, r.str(key).trim());
            if (other != null && other != me)
                throw fail(400, "This " + key + " is already used.");
        }
        for (String key : new String[]{"username", "email", "firstname", "lastname", "city", "bio", "push_token"})
            if (b.has(key) && !b.get(key).isJsonNull())
                me.addProperty(key, r.str(key));
        for (String key : new String[]{"s3_image_url", "s3_header_url"})
            if (!r.str(key).isEmpty())
                me.addProperty(key, r.str(key));
        if (b.has("collaboration"))
            me.addProperty("collaboration", r.flag("collaboration"));
        for (String key : new String[]{"notification", "send_notification"})
            if (b.has(key))
                me.addProperty("send_notification", r.flag(key));
        for (String key : new String[]{"typology", "artist_type", "spectator_role"})
            if (b.has(key)) {
                JsonElement e = b.get(key);
                me.add(key, e.isJsonObject() ? e.getAsJsonObject().get("code") : e);
            }
        for (String key : new String[]{"genres", "instruments"})
            if (b.has(key) && b.get(key).isJsonArray()) {
                JsonArray ids = new JsonArray();
                for (JsonElement e : b.getAsJsonArray(key))
                    ids.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsInt() : e.getAsInt());
                me.add(key, ids);
            }
        boolean typed = r.st.isArtist(me) ? !s(me, "artist_type").isEmpty()
                : "spectator".equals(s(me, "typology")) && !s(me, "spectator_role").isEmpty();
        if (typed && b.has("genres"))
            me.addProperty("registration_step", "complete");
        return data(r.st.user(me, i(me, "id")));
    }

    private static JsonObject deleteUser(EchoServer.Req r) {
        int id = i(r.self(r.id(0)), "id");
        r.st.t("users").removeIf(u -> i(u, "id") == id);
        r.st.t("follows").removeIf(f -> i(f, "follower") == id || i(f, "followed") == id);
        r.st.t("videos").removeIf(v -> i(v, "user_id") == id);
        r.st.t("messages").removeIf(m -> i(m, "sender") == id || i(m, "receiver") == id);
        r.st.t("notifications").removeIf(n -> i(n, "user_id") == id);
        r.st.tokens.values().removeIf(t -> t == id);
        return data(true);
    }

    /** JSON {oldPassword, password} (change) or {currentPassword, password} (forced reset). */
    private static JsonObject password(EchoServer.Req r) {
        JsonObject me = r.self(r.id(0));
        String old = r.body.has("oldPassword") ? r.str("oldPassword") : r.str("currentPassword");
        if (!s(me, "password").equals(old))
            throw fail(400, "The current password is not correct.");
        if (r.str("password").isEmpty())
            throw fail(400, "The new password is empty.");
        me.addProperty("password", r.str("password"));
        me.addProperty("ask_new_password", false);
        return data(r.st.user(me, i(me, "id")));
    }
}
