/*
 * Stand-in for the app's backend (its HTTP and socket servers cannot be had): a small working
 * replacement, kept in memory for the run, started in-process by the app's start and by the
 * tests. HTTP (JDK com.sun.net.httpserver) on 127.0.0.1:ConstantsApp.HTTP_PORT, socket (MINA)
 * on 127.0.0.1:ConstantsApp.SOCKET_PORT. The contract is what the app's code (common/http,
 * common/parse, common/socket) sends and reads.
 *
 * HOW TO ADD AN AREA (moods, topics, chat, photos, notices ...)
 *  1. Write stubs/homi/server/XxxApi.java (first line: a comment saying what it is) with
 *         static void register() {
 *             HomiServer.route("GET", "/xxx/list.json", call -> {
 *                 User me = call.user();                 // 403001 when the token is unknown
 *                 int offset = call.intParam("offset", 0);
 *                 ...
 *                 return array;                          // JSONObject/JSONArray/String/number; null -> {}
 *             });
 *         }
 *     Errors: throw HomiServer.fail(400001, "message"). Envelope, HTTP 200 and 200001 are done here.
 *  2. Add one line "XxxApi.register();" in registerAreas() below.
 *  Tools: Call (params, JSON body, uploads: call.file("image").save("photo/" + me.id) gives the
 *  served URL), Store (users by id/email/nickname/token, ids, mails), User (profile, current mood,
 *  friends, blocks; toJson(viewer) = the profile JSON), HomiServer.json(k, v, ...), push(userId, type, body)
 *  for live socket pushes, notify(userId, type, content) for stored message-centre notices,
 *  announce(user) for the type-20 friend update, onSocket(type, handler) for client socket
 *  messages (chat type 15), userFields(...) to add counts to the profile. Handlers run one at a time
 *  (under LOCK), so area state needs no further locking.
 */
package homi.server;

import com.pellerex.homi.common.constants.ConstantsApp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class HomiServer {

    /** Both servers bind here only. */
    static final String BIND_HOST = "127.0.0.1";

    /** Held while any HTTP route or socket handler runs. */
    public static final Object LOCK = new Object();

    /** An HTTP endpoint: returns the envelope's result. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A message type the client sends over the socket, from a logged-in user. */
    public interface SocketHandler {
        void handle(User from, JSONObject body) throws Exception;
    }

    /** Adds keys to the profile JSON (e.g. counts kept by an area). */
    public interface UserFields {
        void put(User user, User viewer, JSONObject json) throws JSONException;
    }

    /** Thrown by a handler to answer with an error code in the envelope. */
    public static final class ApiError extends RuntimeException {
        public final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A handler result sent as it is (an HTML page), not in the envelope. */
    public static final class Page {
        final String contentType;
        final byte[] data;

        Page(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();
    static final Map<Integer, SocketHandler> SOCKET_HANDLERS = new HashMap<Integer, SocketHandler>();
    static final List<UserFields> USER_FIELDS = new ArrayList<UserFields>();
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();
    /** JVM-wide: stops the running copy, which another class loader (Robolectric sandbox) may have loaded. */
    private static final String STOPPER = "homi.server.stop";
    private static HttpServer http;

    private HomiServer() {
    }

    /**
     * Starts both servers; does nothing while they run. A copy started from another class loader
     * (another Robolectric sandbox) is stopped first, so the ports go to the caller's copy.
     */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        Object other = System.getProperties().get(STOPPER);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        if (ROUTES.isEmpty()) {
            registerAreas();
        }
        HttpServer server = null;
        try {
            server = HttpServer.create(new InetSocketAddress(BIND_HOST, ConstantsApp.HTTP_PORT), 50);
            server.createContext("/", HomiServer::dispatch);
            server.setExecutor(daemonPool("homi-http"));
            PushSocket.start();
            server.start();
            http = server;
            System.getProperties().put(STOPPER, (Runnable) HomiServer::stop);
        } catch (IOException e) {
            if (server != null) {
                server.stop(0);
            }
            throw new IllegalStateException("homi.server could not bind " + BIND_HOST + ":" + ConstantsApp.HTTP_PORT
                    + "/" + ConstantsApp.SOCKET_PORT, e);
        }
    }

    private static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
            PushSocket.stop();
        }
    }

    /** One line per area file. */
    private static void registerAreas() {
        MoodCatalog.publishIcons();
        AccountApi.register();
        MoodApi.register();
        TopicApi.register();
        ChatApi.register();
        PhotoApi.register();
    }

    // ---------------------------------------------------------------- API for the area files

    public static void route(String method, String path, Handler handler) {
        ROUTES.put(method.toUpperCase(Locale.ROOT) + " " + path, handler);
    }

    public static void onSocket(int type, SocketHandler handler) {
        SOCKET_HANDLERS.put(type, handler);
    }

    public static void userFields(UserFields fields) {
        USER_FIELDS.add(fields);
    }

    /** Use as: throw HomiServer.fail(400001, "..."). */
    public static ApiError fail(int code, String message) {
        return new ApiError(code, message);
    }

    public static Page page(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text.replace("\n", "<br>") + "</p></body></html>";
        return new Page("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A JSONObject from key, value pairs; null values are left out (never JSON null). */
    public static JSONObject json(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** Absolute URL of a path on this server, as the app reaches it. */
    public static String url(String path) {
        return ConstantsApp.HTTP_HOST + path;
    }

    /** Absolute URL under which a file saved at this path is served. */
    public static String fileUrl(String path) {
        return url("/files/" + path);
    }

    /** Keeps the bytes and serves them at fileUrl(path); returns that URL. */
    public static String saveFile(String path, byte[] data) {
        FILES.put(path, data);
        return fileUrl(path);
    }

    public static boolean isOnline(int userId) {
        return PushSocket.isOnline(userId);
    }

    /** Sends a typed message to the user's socket now; false when the user is offline (nothing kept). */
    public static boolean push(int userId, int type, JSONObject body) {
        return PushSocket.push(userId, type, body.toString());
    }

    /**
     * A message-centre notice (types 3, 5, 6, 10, 11, 13, 14, 22, 24, 26): kept for
     * /user/notify/list.json until /user/notify/delete.json, and pushed flat with notifyId and
     * createAt when the user is online. Returns the kept {type, notifyId, createAt, content}.
     */
    public static JSONObject notify(int userId, int type, JSONObject content) {
        String notifyId = String.valueOf(Store.nextId());
        long createAt = System.currentTimeMillis();
        JSONObject kept = json("type", type, "notifyId", notifyId, "createAt", createAt, "content", content);
        Store.notificationsOf(userId).add(kept);
        try {
            JSONObject flat = new JSONObject(content.toString());
            flat.put("notifyId", notifyId);
            flat.put("createAt", createAt);
            push(userId, type, flat);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return kept;
    }

    /** Push type 20 (friend data changed) with the user's profile and mood to each friend. */
    public static void announce(User user) {
        for (Integer friend : user.friends) {
            push(friend, 20, user.friendUpdate());
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = exchange.getRequestURI().getRawPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/files/") && "GET".equals(method)) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            Object out;
            Handler handler = ROUTES.get(method + " " + path);
            if (handler == null) {
                System.err.println("homi.server: no route for " + method + " " + path);
                out = envelope(404000, "no such endpoint: " + method + " " + path, null);
            } else {
                synchronized (LOCK) {
                    out = answer(handler, exchange, body);
                }
            }
            if (out instanceof Page) {
                send(exchange, 200, ((Page) out).contentType, ((Page) out).data);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static Object answer(Handler handler, HttpExchange exchange, byte[] body) {
        try {
            Object result = handler.handle(new Call(exchange, body));
            if (result instanceof Page) {
                return result;
            }
            return envelope(200001, "success", result == null ? new JSONObject() : result);
        } catch (ApiError e) {
            return envelope(e.code, e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            return envelope(500001, "server error: " + e, null);
        }
    }

    static JSONObject envelope(int code, String message, Object result) {
        return json("code", code, "message", message, "result", result);
    }

    private static void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] data = FILES.get(path);
        if (data == null) {
            data = FILES.get(URLDecoder.decode(path, "UTF-8"));
        }
        if (data == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = path.toLowerCase(Locale.ROOT);
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".amr") ? "audio/amr"
                : "application/octet-stream";
        send(exchange, 200, type, data);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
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

    static ExecutorService daemonPool(final String name) {
        return Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }
}
