package com.telnevio.echo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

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
 * Part of the replacement of the app's API server (see EchoServer): challenges, gifts, coins,
 * income, withdrawals, their histories and the FAQs.
 */
final class MoneyApi {

    static void register(EchoServer srv) {
        srv.on("GET", "/competitions", MoneyApi::challenges);
        srv.on("GET", "/competitions/{n}", r -> data(r.st.challenge(challenge(r))));
        srv.on("GET", "/competitions/{n}/subscribed", MoneyApi::entries);
        srv.on("GET", "/gifts", MoneyApi::gifts);
        srv.on("POST", "/senders/{n}/receivers/{n}/gifts", MoneyApi::sendGift);
        srv.on("GET", "/coins", MoneyApi::recharges);
        srv.on("POST", "/users/{n}/charges", MoneyApi::charge);
        srv.on("GET", "/users/{n}/charges", r -> history(r, "coin_history", "coin"));
        srv.on("GET", "/users/{n}/income", MoneyApi::income);
        srv.on("GET", "/faqs/withdrawal", MoneyApi::withdrawalInstructions);
        srv.on("GET", "/points", MoneyApi::withdrawalOptions);
        srv.on("POST", "/users/{n}/withdrawals", MoneyApi::withdraw);
        srv.on("GET", "/users/{n}/withdrawal", r -> history(r, "point_history", "point"));
        srv.on("GET", "/faqs", MoneyApi::faqs);
    }

    private static JsonObject challenge(EchoServer.Req r) {
        r.caller();
        JsonObject c = r.st.byId("competitions", r.id(0));
        if (c == null)
            throw fail(404, "Challenge not found.");
        return c;
    }

    /** Active ones first (closest end first), then past ones (latest first). */
    private static JsonObject challenges(EchoServer.Req r) {
        r.caller();
        Store st = r.st;
        List<JsonObject> rows = st.where("competitions", c -> true);
        rows.sort(Comparator.comparing((JsonObject c) -> !st.active(c))
                .thenComparingLong(c -> st.active(c) ? l(c, "ends") : -l(c, "ends")));
        return data(array(r.page(rows).stream().map(st::challenge).collect(Collectors.toList())));
    }

    /** Entries ranked by claps, with the caller's own entry and its 1-based position. */
    private static JsonObject entries(EchoServer.Req r) {
        int viewer = r.caller();
        List<JsonObject> ranked = r.st.entries(i(challenge(r), "id"));
        JsonElement mine = JsonNull.INSTANCE;
        for (int p = 0; p < ranked.size(); p++)
            if (i(ranked.get(p), "user_id") == viewer) {
                JsonObject m = new JsonObject();
                m.add("video", r.st.competitionVideo(ranked.get(p)));
                m.addProperty("position", p + 1);
                mine = m;
                break;
            }
        JsonObject o = new JsonObject();
        o.add("mine", mine);
        o.add("videos", array(r.page(ranked).stream().map(r.st::competitionVideo).collect(Collectors.toList())));
        return data(o);
    }

    private static JsonObject withUser(EchoServer.Req r, JsonObject me, String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("user", r.st.user(me, i(me, "id")));
        if (key != null)
            o.add(key, value);
        return data(o);
    }

    private static JsonObject gifts(EchoServer.Req r) {
        return withUser(r, r.me(), "gifts", array(r.st.t("gifts").stream().map(JsonObject::deepCopy).collect(Collectors.toList())));
    }

    /** JSON {giftId}: the gift's price in coins goes from the sender's coins to the artist's points. */
    private static JsonObject sendGift(EchoServer.Req r) {
        JsonObject me = r.self(r.id(0));
        JsonObject artist = r.user(r.id(1));
        int giftId = r.body.has("giftId") ? r.body.get("giftId").getAsInt() : 0;
        JsonObject gift = r.st.byId("gifts", giftId);
        if (gift == null)
            throw fail(404, "Gift not found.");
        if (!r.st.isArtist(artist) || artist == me)
            throw fail(400, "Gifts go to another artist.");
        int price = i(gift, "coins");
        if (i(me, "num_coin") < price)
            throw fail(400, "Not enough coins.");
        me.addProperty("num_coin", i(me, "num_coin") - price);
        artist.addProperty("num_point", i(artist, "num_point") + price);
        artist.addProperty("tot_point", i(artist, "tot_point") + price);
        JsonObject send = new JsonObject();
        send.addProperty("sender", i(me, "id"));
        send.addProperty("receiver", i(artist, "id"));
        send.addProperty("gift_id", giftId);
        send.addProperty("coins", price);
        r.st.add("gift_sends", send);
        r.st.notify(i(artist, "id"), me, "gift", "profile_detail", i(me, "id"), "user", s(me, "s3_image_url"),
                r.st.name(me) + " sent you a gift: " + s(gift, "name"));
        return data(r.st.user(me, i(me, "id")));
    }

    private static JsonObject recharges(EchoServer.Req r) {
        return withUser(r, r.me(), "coins", array(r.st.t("recharges").stream().map(JsonObject::deepCopy).collect(Collectors.toList())));
    }

    /** JSON {productId, purchaseToken}: no store can verify a purchase here, so it is refused. */
    private static JsonObject charge(EchoServer.Req r) {
        r.self(r.id(0));
        boolean known = r.st.t("recharges").stream().anyMatch(c -> s(c, "code").equals(r.str("productId")));
        throw fail(400, known ? "The purchase could not be verified with the store." : "Unknown product.");
    }

    private static JsonObject income(EchoServer.Req r) {
        return withUser(r, r.self(r.id(0)), "info", r.st.texts.get("income_info").deepCopy());
    }

    private static JsonObject withdrawalInstructions(EchoServer.Req r) {
        r.caller();
        JsonObject o = new JsonObject();
        o.add("requirements", r.st.texts.get("withdrawal_requirements").deepCopy());
        o.add("faqs", r.st.texts.get("withdrawal_faqs").deepCopy());
        return data(o);
    }

    private static JsonObject withdrawalOptions(EchoServer.Req r) {
        return withUser(r, r.me(), "points", array(r.st.t("withdrawals").stream().map(JsonObject::deepCopy).collect(Collectors.toList())));
    }

    /** JSON {withdrawalId, paypalAccount}: takes the option's points and records a pending withdrawal. */
    private static JsonObject withdraw(EchoServer.Req r) {
        JsonObject me = r.self(r.id(0));
        JsonObject option = r.st.byId("withdrawals", r.body.has("withdrawalId") ? r.body.get("withdrawalId").getAsInt() : 0);
        if (option == null)
            throw fail(404, "Withdrawal option not found.");
        String paypal = r.str("paypalAccount").trim();
        if (paypal.isEmpty())
            throw fail(400, "The PayPal account is missing.");
        int value = i(option, "value");
        if (i(me, "num_point") < value)
            throw fail(400, "Not enough points.");
        me.addProperty("num_point", i(me, "num_point") - value);
        JsonObject h = new JsonObject();
        h.addProperty("user_id", i(me, "id"));
        h.addProperty("value", value);
        h.addProperty("status", "pending");
        h.addProperty("paypal", paypal);
        r.st.add("point_history", h);
        return withUser(r, me, null, null);
    }

    /** Coin purchases {id, date, coin:{value}} or withdrawals {id, date, point:{value}, status}. */
    private static JsonObject history(EchoServer.Req r, String table, String key) {
        int uid = i(r.self(r.id(0)), "id");
        JsonArray out = new JsonArray();
        for (JsonObject h : r.page(sorted(r.st.where(table, h -> i(h, "user_id") == uid), newest()))) {
            JsonObject o = new JsonObject(), value = new JsonObject();
            o.addProperty("id", i(h, "id"));
            o.addProperty("date", Store.date(l(h, "time")));
            value.addProperty("value", i(h, "value"));
            o.add(key, value);
            if (h.has("status"))
                o.addProperty("status", s(h, "status"));
            out.add(o);
        }
        return data(out);
    }

    private static JsonObject faqs(EchoServer.Req r) {
        r.caller();
        return data(array(r.st.t("faqs").stream().map(JsonObject::deepCopy).collect(Collectors.toList())));
    }
}
