/*
 * Stand-in for the ticket shop's HTTP API server (not available here): the core: HTTP server on 127.0.0.1, data, auth, routes.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * STAND-IN for the ticket shop's HTTP API (the server the app's requests in
 * sk.oblerex.ticket.api.request talk to). A small working server on 127.0.0.1 built on the JDK's
 * com.sun.net.httpserver, with its shop data in stubs/data/shop.json (loaded fresh by every
 * start, kept in memory, never written back).
 *
 * <h3>Running</h3>
 * {@code new ShopServer().start(0)} binds a free port and returns it; {@link #getBaseUrl()} is the
 * base URL for the app (tests set it as the system property {@code ticket.api.baseUrl}, which
 * app.settings.AppSettings reads before its string resource {@code api_base_url},
 * http://127.0.0.1:8095/api/). {@link #main} serves on port 8095 (or the first argument).
 * The data file is {@code stubs/data/shop.json} below the working directory, or the system
 * property {@code shop.data}. The text {@code {host}} in the file becomes http://127.0.0.1:PORT
 * (picture URLs); {@code /img/NAME.png} answers a plain coloured placeholder picture.
 *
 * <h3>Wire format</h3>
 * Every request is {@code POST /api/<path>} (the client always writes a body, which turns a GET
 * into a POST) with the request object as the JSON body; {@code include} in it lists optional
 * fields, and this server always answers full objects. Headers: {@code X-Ticket-ChannelToken}
 * must equal {@code channelToken} of the data (else HTTP 403); {@code X-Ticket-AccessToken} is the
 * signed-in session's token. An answer is HTTP 200 with a JSON object: the answer's own fields, or
 * the error envelope {@code {"errorCode": n, "errorMessage": "..."}} (also HTTP 200). Lists
 * answer {@code {"items": [...]}} ({@link #items}), single wrapped objects {@code {"data": ...}}
 * ({@link #data}). An unknown path is HTTP 404, a malformed body 400, a handler fault 500.
 * Error codes the screens handle: see the {@code ERR_} constants.
 *
 * <h3>Adding endpoints (one class per area)</h3>
 * Write {@code stubs.server.<Area>Routes implements ShopServer.Routes} and add it to the list in
 * {@link #start}, which calls its {@link Routes#register} when the server starts; there, call
 * {@code server.route("POST", "purchases/{id}", call -> ...)}. A handler reads
 * {@link Call#body()}, {@link Call#longParam} for {@code {name}} segments, {@link Call#user()} or
 * {@link Call#requireUser()} (error 8 without a valid access token), changes or reads the data
 * through {@link #list}/{@link #find}/{@link #nextId}, and returns the answer object or throws
 * {@link ApiError} (error envelope) or {@link HttpError} (another HTTP status). Handlers run one
 * at a time while holding the server's lock, so they need no locking of their own. Raw pages (an
 * HTML gateway page, say) go through {@link #context}.
 * JSON shapes shared by several areas (event, performance, venue, price ranges) are in
 * {@link ShopViews}.
 *
 * <h3>Accounts</h3>
 * Users are the {@code users} list of the data. {@link #issueToken} makes an access token for a
 * user id, {@link #revokeToken} ends it; {@link Call#user()} resolves the request's token.
 *
 * <h3>Time</h3>
 * {@link #now()} is the server's clock (for reservation expiry and so on); tests move it with
 * {@link #advanceClock}. {@link #formatDate} writes the API's date text (yyyy-MM-dd HH:mm:ss).
 */
public class ShopServer {

    public static final int DEFAULT_PORT = 8095;

    /** Sign-in with an email no user has. */
    public static final int ERR_USER_NOT_FOUND = 2;
    /** Registration with an email already in use. */
    public static final int ERR_EMAIL_EXISTS = 3;
    /** A voucher already used. */
    public static final int ERR_VOUCHER_USED = 4;
    /** Something asked for by id does not exist. */
    public static final int ERR_NOT_FOUND = 5;
    /** Wrong password. */
    public static final int ERR_WRONG_PASSWORD = 6;
    /** Expired: the session (missing or ended access token) or a reservation. */
    public static final int ERR_EXPIRED = 8;
    /** More tickets than a performance allows. */
    public static final int ERR_MAX_TICKETS = 10;
    /** Wrong section password. */
    public static final int ERR_INVALID_SECTION_PASSWORD = 23;
    /** Extra ticket data duplicated (39 within the purchase, 40 against earlier purchases). */
    public static final int ERR_EXTRA_DATA_DUPLICATE = 39;
    public static final int ERR_EXTRA_DATA_DUPLICATE_SOLD = 40;

    /** An area's endpoints; see the top comment. */
    public interface Routes {
        void register(ShopServer server);
    }

    /** One endpoint. Returns the answer (null answers an empty object). */
    public interface Handler {
        JsonElement handle(Call call);
    }

    /** Answered as the error envelope with HTTP 200. */
    public static class ApiError extends RuntimeException {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Answered with this HTTP status and no body. */
    public static class HttpError extends RuntimeException {
        public final int status;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final Gson GSON = new Gson();

    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, HttpHandler> contexts = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());
    private JsonObject data;
    private HttpServer http;
    private int port;
    private long clockOffset;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ShopServer server = new ShopServer();
        server.start(port);
        System.out.println("Shop server on " + server.getBaseUrl());
    }

    /** A server started on the port the app's default base URL names (8095). */
    public static ShopServer startDefault() throws IOException {
        ShopServer server = new ShopServer();
        server.start(DEFAULT_PORT);
        return server;
    }

    /**
     * Loads the data, registers every area's routes and starts serving; port 0 takes a free port.
     * Returns the port.
     */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = http.getAddress().getPort();
        String text = new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{host}", "http://127.0.0.1:" + this.port)).getAsJsonObject();
        for (Routes area : new Routes[] {new AccountRoutes(), new BrowseRoutes(), new CartRoutes(),
                new EventRoutes(), new PerformanceRoutes(), new PurchaseRoutes()}) {
            area.register(this);
        }
        http.createContext("/api/", this::serveApi);
        http.createContext("/img/", this::servePicture);
        for (Map.Entry<String, HttpHandler> e : contexts.entrySet()) {
            http.createContext(e.getKey(), e.getValue());
        }
        http.start();
        return this.port;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public int getPort() {
        return port;
    }

    /** The app's base URL for this server (ends with a slash). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + port + "/api/";
    }

    /** Adds an endpoint; {@code {name}} path segments are parameters. */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, new Route(method, path.split("/"), handler));
    }

    /** Adds a raw handler for every path under the prefix (HTML pages and the like). */
    public void context(String prefix, HttpHandler handler) {
        contexts.put(prefix, handler);
    }

    /** "METHOD path" of every API request served so far, oldest first. */
    public List<String> getRequestLog() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    // ---- data ----

    /** The named top-level list of the data (created empty when missing). */
    public synchronized JsonArray list(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The object with this id in the named list, or null. */
    public synchronized JsonObject find(String list, long id) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id") && o.get("id").getAsLong() == id) {
                return o;
            }
        }
        return null;
    }

    /** Like {@link #find}, but a missing object is error 5. */
    public JsonObject get(String list, long id) {
        JsonObject o = find(list, id);
        if (o == null) {
            throw new ApiError(ERR_NOT_FOUND, "Not found: " + list + " " + id);
        }
        return o;
    }

    /** One more than the highest id of the named list. */
    public synchronized long nextId(String list) {
        long max = 0;
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id")) {
                max = Math.max(max, o.get("id").getAsLong());
            }
        }
        return max + 1;
    }

    /** Marks a purchase paid, as the card gateway would; its tickets ("ticketIds") become sold. */
    public synchronized void markPaid(long purchaseId) {
        JsonObject purchase = get("purchases", purchaseId);
        purchase.addProperty("status", "paid");
        purchase.addProperty("paid", formatDate(now()));
        if (purchase.has("ticketIds")) {
            for (JsonElement id : purchase.getAsJsonArray("ticketIds")) {
                JsonObject ticket = find("tickets", id.getAsLong());
                if (ticket != null) {
                    ticket.addProperty("status", "sold");
                }
            }
        }
    }

    // ---- accounts ----

    public synchronized String issueToken(long userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    public synchronized void revokeToken(String token) {
        tokens.remove(token);
    }

    /** The user of an access token, or null for none, unknown or ended tokens. */
    public synchronized JsonObject userForToken(String token) {
        Long userId = token == null ? null : tokens.get(token);
        return userId == null ? null : find("users", userId);
    }

    // ---- time ----

    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    public static String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    // ---- answers ----

    public static JsonObject items(JsonArray items) {
        JsonObject o = new JsonObject();
        o.add("items", items);
        return o;
    }

    public static JsonObject data(JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("data", value == null ? JsonNull.INSTANCE : value);
        return o;
    }

    /** The given page (from 0) of the list; a null page is the whole list. */
    public static JsonArray page(JsonArray all, Integer page, int pageSize) {
        if (page == null) {
            return all;
        }
        JsonArray out = new JsonArray();
        for (int i = page * pageSize; i < all.size() && i < (page + 1) * pageSize; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** A deep copy, for answers built from stored objects. */
    public static JsonObject copy(JsonObject o) {
        return o == null ? null : o.deepCopy();
    }

    /** One API request being answered. */
    public final class Call {
        private final HttpExchange exchange;
        private final JsonObject body;
        private final Map<String, String> params;

        Call(HttpExchange exchange, JsonObject body, Map<String, String> params) {
            this.exchange = exchange;
            this.body = body;
            this.params = params;
        }

        public ShopServer server() {
            return ShopServer.this;
        }

        /** The request's JSON body (empty when none). */
        public JsonObject body() {
            return body;
        }

        public long longParam(String name) {
            try {
                return Long.parseLong(params.get(name));
            } catch (NumberFormatException e) {
                throw new ApiError(ERR_NOT_FOUND, "Bad id " + params.get(name));
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String accessToken() {
            return header("X-Ticket-AccessToken");
        }

        /** The signed-in user, or null. */
        public JsonObject user() {
            return userForToken(accessToken());
        }

        /** The signed-in user; error 8 when the request has no valid access token. */
        public JsonObject requireUser() {
            JsonObject user = user();
            if (user == null) {
                throw new ApiError(ERR_EXPIRED, "Not signed in or session expired");
            }
            return user;
        }

        /** Body helpers: a missing or null field gives the fallback. */
        public String string(String name, String fallback) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? fallback : e.getAsString();
        }

        public Long longValue(String name, Long fallback) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? fallback : Long.valueOf(e.getAsLong());
        }

        public Integer intValue(String name, Integer fallback) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? fallback : Integer.valueOf(e.getAsInt());
        }

        public Boolean bool(String name, Boolean fallback) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? fallback : Boolean.valueOf(e.getAsBoolean());
        }

        /** A list of texts; empty when missing. */
        public List<String> strings(String name) {
            List<String> out = new ArrayList<>();
            JsonElement e = body.get(name);
            if (e != null && e.isJsonArray()) {
                for (JsonElement s : e.getAsJsonArray()) {
                    out.add(s.getAsString());
                }
            }
            return out;
        }
    }

    // ---- serving ----

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String[] segments, Handler handler) {
            this.method = method;
            this.segments = segments;
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) {
                    params.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private void serveApi(HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8").substring("/api/".length());
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String method = exchange.getRequestMethod();
            requestLog.add(method + " " + path);
            String bodyText = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            JsonElement answer;
            synchronized (this) {
                String channel = exchange.getRequestHeaders().getFirst("X-Ticket-ChannelToken");
                JsonElement expected = data.get("channelToken");
                if (expected != null && !expected.getAsString().equals(channel)) {
                    throw new HttpError(403, "Unknown channel");
                }
                JsonObject body;
                try {
                    body = bodyText.isEmpty() ? new JsonObject() : JsonParser.parseString(bodyText).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new HttpError(400, "Malformed body");
                }
                Route found = null;
                Map<String, String> params = null;
                String[] segments = path.split("/");
                for (Route r : routes.values()) {
                    params = r.match(method, segments);
                    if (params != null) {
                        found = r;
                        break;
                    }
                }
                if (found == null) {
                    throw new HttpError(404, "No route " + method + " " + path);
                }
                try {
                    answer = found.handler.handle(new Call(exchange, body, params));
                } catch (ApiError e) {
                    JsonObject error = new JsonObject();
                    error.addProperty("errorCode", e.code);
                    error.addProperty("errorMessage", e.getMessage());
                    answer = error;
                }
            }
            send(exchange, 200, "application/json; charset=UTF-8",
                    GSON.toJson(answer == null ? new JsonObject() : answer).getBytes(StandardCharsets.UTF_8));
        } catch (HttpError e) {
            send(exchange, e.status, "text/plain; charset=UTF-8", new byte[0]);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=UTF-8", new byte[0]);
        }
    }

    /** A plain one-colour PNG, its colour taken from the name, so pictures tell apart. */
    private void servePicture(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath();
        int rgb = 0xFF000000 | (name.hashCode() & 0x7F7F7F) | 0x404040;
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 90, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 90; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        send(exchange, 200, "image/png", out.toByteArray());
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static File dataFile() {
        String path = System.getProperty("shop.data");
        File file = new File(path != null ? path : "stubs/data/shop.json");
        if (!file.isFile()) {
            throw new IllegalStateException("Shop data not found: " + file.getAbsolutePath());
        }
        return file;
    }
}
