package com.telnevio.echo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement of the app's API server, written from the app's own code (the EchoApp URL
 * templates, the calls the screens make and the reply shapes ListenerService maps). It also
 * stands in for the S3 bucket that its configs name, with path-style PUT and GET of objects,
 * and serves the pages its config links to.
 * Everything is computed from an in-memory store seeded from /echo-seed.json. It binds
 * 127.0.0.1 only. Run alone with main, or in-process with start(0).
 */
public class EchoServer {

    static final String API = "/api/v2";
    static final String BUCKET = "echo-media";

    interface Handler {
        JsonObject handle(Req r);
    }

    private static final class Route {
        final String verb;
        final Pattern pattern;
        final Handler handler;

        Route(String verb, Pattern pattern, Handler handler) {
            this.verb = verb;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    final Store store;

    private EchoServer(HttpServer http) {
        this.http = http;
        this.store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
        store.load();
        AccountApi.register(this);
        VideoApi.register(this);
        SocialApi.register(this);
        MoneyApi.register(this);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "echo-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public static EchoServer start(int port) {
        try {
            return new EchoServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The value for the system property echo.url_base. */
    public String urlBase() {
        return store.base + API;
    }

    /** Re-seeds the store (users, videos, uploaded objects...) from the data file; issued tokens stay. */
    public void reset() {
        synchronized (store) {
            store.load();
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The User shape of a stored user (coins in num_coin, points in num_point...), or null. */
    public JsonObject user(int id) {
        synchronized (store) {
            JsonObject u = store.byId("users", id);
            return u == null ? null : store.user(u, id);
        }
    }

    /** The Video shape of a stored video (num_clap, num_comment...), or null. */
    public JsonObject video(int id) {
        synchronized (store) {
            JsonObject v = store.byId("videos", id);
            return v == null ? null : store.video(v, 0);
        }
    }

    /** Adds a row (seed shape) to a table of the store, as a test's own data; returns its new id. */
    public int add(String table, JsonObject row) {
        synchronized (store) {
            return Store.i(store.add(table, row), "id");
        }
    }

    public static void main(String[] args) {
        EchoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.urlBase());
    }

    // region routing

    /** Adds a route; in the path "{n}" is a numeric segment and "{s}" any segment. */
    void on(String verb, String path, Handler handler) {
        String regex = Pattern.quote(path).replace("{n}", "\\E(\\d+)\\Q").replace("{s}", "\\E([^/]+)\\Q");
        routes.add(new Route(verb, Pattern.compile(regex), handler));
    }

    private void exchange(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getRawPath();
            byte[] raw = x.getRequestBody().readAllBytes();
            if (path.startsWith("/" + BUCKET + "/")) {
                s3(x, decodePath(path.substring(1)), raw);
            } else if (path.startsWith("/pages/")) {
                page(x, path.substring(7));
            } else {
                int status = 200;
                JsonObject reply;
                try {
                    synchronized (store) {
                        reply = dispatch(x, path, raw);
                    }
                } catch (ApiError e) {
                    status = e.status;
                    reply = e.body;
                } catch (RuntimeException e) {
                    status = 500;
                    reply = error(String.valueOf(e));
                }
                send(x, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            x.close();
        }
    }

    private JsonObject dispatch(HttpExchange x, String path, byte[] raw) {
        if (!path.startsWith(API + "/"))
            throw fail(404, "Not found");
        path = path.substring(API.length());
        boolean known = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches())
                continue;
            known = true;
            if (!route.verb.equals(x.getRequestMethod()))
                continue;
            String[] args = new String[m.groupCount()];
            for (int i = 0; i < args.length; i++)
                args[i] = decodePath(m.group(i + 1));
            return route.handler.handle(new Req(store, args, query(x.getRequestURI().getRawQuery()),
                    body(x.getRequestHeaders().getFirst("Content-Type"), raw), x.getRequestHeaders().getFirst("Authorization")));
        }
        throw fail(known ? 405 : 404, known ? "Method not allowed" : "Not found");
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                if (pair.isEmpty())
                    continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                q.computeIfAbsent(k, key -> new ArrayList<>()).add(v);
            }
        return q;
    }

    /** A JSON object body, or a form body as an object of strings. */
    private static JsonObject body(String type, byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty())
            return new JsonObject();
        if ((type != null && type.contains("json")) || text.startsWith("{")) {
            try {
                return JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw fail(400, "The body is not a JSON object");
            }
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, List<String>> e : query(text).entrySet())
            o.addProperty(e.getKey(), e.getValue().get(0));
        return o;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String decodePath(String s) {
        return decode(s.replace("+", "%2B"));
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        if (type != null)
            x.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(x.getRequestMethod());
        x.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0)
            x.getResponseBody().write(body);
    }

    // endregion

    // region reply helpers

    /** An error reply in the shape ListenerService reads: {"error":{"message":...}}. */
    static final class ApiError extends RuntimeException {
        final int status;
        final JsonObject body;

        ApiError(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    static JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    static ApiError fail(int status, String message) {
        return new ApiError(status, error(message));
    }

    static JsonObject data(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    static JsonObject data(boolean done) {
        JsonObject o = new JsonObject();
        o.addProperty("data", done);
        return o;
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** One request: path arguments, query, body and the caller's token. */
    static final class Req {
        final Store st;
        final String[] args;
        final Map<String, List<String>> query;
        final JsonObject body;
        final String auth;

        Req(Store st, String[] args, Map<String, List<String>> query, JsonObject body, String auth) {
            this.st = st;
            this.args = args;
            this.query = query;
            this.body = body;
            this.auth = auth;
        }

        int id(int i) {
            return Integer.parseInt(args[i]);
        }

        String q(String k) {
            List<String> v = query.get(k);
            return v == null ? "" : v.get(0);
        }

        int qi(String k, int def) {
            try {
                return Integer.parseInt(q(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        List<String> qs(String k) {
            return query.getOrDefault(k, new ArrayList<>());
        }

        String str(String k) {
            return Store.s(body, k);
        }

        /** A body flag sent as a boolean, a number or a string ("1", "true"). */
        boolean flag(String k) {
            JsonElement e = body.get(k);
            if (e == null || e.isJsonNull())
                return false;
            String v = e.getAsString();
            return v.equalsIgnoreCase("true") || v.equals("1");
        }

        /** The token of "Authorization: <token_type> <access_token>" (type in any letter case). */
        String token() {
            if (auth == null || auth.trim().isEmpty())
                return null;
            String[] parts = auth.trim().split("\\s+");
            if (parts.length == 2 && !parts[0].equalsIgnoreCase("bearer"))
                return "";
            return parts[parts.length - 1];
        }

        /** Any token this server issued (user or client credentials): its user id, 0 for a client. */
        int caller() {
            Integer id = st.tokens.get(String.valueOf(token()));
            if (id == null || (id != 0 && st.byId("users", id) == null))
                throw fail(401, "The access token provided is invalid.");
            return id;
        }

        JsonObject me() {
            int id = caller();
            if (id == 0)
                throw fail(401, "This call needs a user token.");
            return st.byId("users", id);
        }

        /** The caller, who must be the user named in the path. */
        JsonObject self(int id) {
            JsonObject me = me();
            if (Store.i(me, "id") != id)
                throw fail(403, "Not allowed for this user.");
            return me;
        }

        JsonObject user(int id) {
            JsonObject u = st.byId("users", id);
            if (u == null)
                throw fail(404, "User not found.");
            return u;
        }

        JsonObject video(int id) {
            JsonObject v = st.byId("videos", id);
            if (v == null)
                throw fail(404, "Video not found.");
            return v;
        }

        /** The limit/offset slice of a list; a missing or non-positive limit takes the rest. */
        <T> List<T> page(List<T> items) {
            int offset = Math.max(0, qi("offset", 0)), limit = qi("limit", 0);
            int from = Math.min(offset, items.size());
            int to = limit > 0 ? Math.min(items.size(), from + limit) : items.size();
            return new ArrayList<>(items.subList(from, to));
        }
    }

    // endregion

    // region S3 and pages

    /** Path-style S3 objects: PUT (aws-chunked bodies decoded) answers the MD5 ETag; GET/HEAD read back. */
    private void s3(HttpExchange x, String key, byte[] raw) throws IOException {
        String verb = x.getRequestMethod();
        // A PUT is stored without checking any Authorization header or signature. The
        // x-amz-content-sha256 header only decides whether the body is chunk-decoded, and neither
        // the payload hash nor the chunk signatures are verified. Real S3 refuses an unsigned or
        // mismatched request to a private bucket.
        if ("PUT".equals(verb)) {
            String sha = x.getRequestHeaders().getFirst("x-amz-content-sha256");
            String encoding = x.getRequestHeaders().getFirst("Content-Encoding");
            byte[] data = (sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked")) ? unchunk(raw) : raw;
            String type = x.getRequestHeaders().getFirst("Content-Type");
            synchronized (store) {
                store.objects.put(key, data);
                store.objectTypes.put(key, type == null ? "application/octet-stream" : type);
            }
            x.getResponseHeaders().set("ETag", etag(data));
            send(x, 200, null, new byte[0]);
        } else if ("GET".equals(verb) || "HEAD".equals(verb)) {
            byte[] data;
            String type;
            synchronized (store) {
                data = store.objects.get(key);
                type = store.objectTypes.get(key);
            }
            if (data == null) {
                send(x, 404, "application/xml", ("<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message><Key>"
                        + key + "</Key></Error>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            x.getResponseHeaders().set("ETag", etag(data));
            if ("HEAD".equals(verb))
                x.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            // A GET always answers 200 with the whole object, since any Range header is ignored
            // here. Real S3 answers a satisfiable Range request with 206 and only the requested
            // bytes.
            send(x, 200, type, data);
        } else {
            // Every verb other than PUT, GET and HEAD gets 405 here, including DELETE, which real
            // S3 accepts to remove an object.
            send(x, 405, "application/xml", "<Error><Code>MethodNotAllowed</Code></Error>".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Decodes "<hex-size>;chunk-signature=...\r\n<data>\r\n" chunks up to the 0-size one. */
    private static byte[] unchunk(byte[] raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < raw.length) {
            int eol = pos;
            while (eol + 1 < raw.length && !(raw[eol] == '\r' && raw[eol + 1] == '\n'))
                eol++;
            String header = new String(raw, pos, eol - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0)
                break;
            out.write(raw, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String etag(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(data))
                sb.append(String.format("%02x", b));
            return sb.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The terms, privacy and video-share pages that the config variables point at. */
    private void page(HttpExchange x, String name) throws IOException {
        String title, text;
        synchronized (store) {
            JsonObject pages = store.texts.getAsJsonObject("pages");
            Matcher m = Pattern.compile("video/(\\d+)").matcher(name);
            JsonObject v = m.matches() ? store.byId("videos", Integer.parseInt(m.group(1))) : null;
            if (v != null) {
                title = Store.s(v, "name");
                text = Store.s(v, "description") + " (" + store.name(store.byId("users", Store.i(v, "user_id"))) + ")";
            } else if (pages.has(name)) {
                title = Store.s(pages.getAsJsonObject(name), "title");
                text = Store.s(pages.getAsJsonObject(name), "text");
            } else {
                send(x, 404, "text/html; charset=utf-8", "<html><body><h1>Not found</h1></body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
        send(x, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // endregion
}
