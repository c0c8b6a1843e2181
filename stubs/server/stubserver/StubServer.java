/*
 * Stand-in for the mall API and the other HTTP servers the app calls: one JDK
 * HttpServer on loopback. Each area registers its routes from its own *Routes class; state lives in
 * memory, seeded from the JSON files in stubs/server/data.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every request on one loopback JDK HttpServer through serve(). It parses the query and,
 * unless the Content-Type is multipart or JSON, the body as a URL-encoded form, then logs "METHOD
 * path?query". It runs the first route, in registration order, whose method matches and whose
 * regex matches the whole raw path. A handler exception becomes 500 and no match becomes 404, both
 * as {"errors":[...]}, and an empty body is sent with length -1. The constructor calls each ROUTES
 * class's register by reflection, so that order decides which of two matching routes wins.
 * Sessions map a random cookie token to a customer id, and ensureStarted keeps one started
 * instance per JVM.
 */
public final class StubServer {

    /** Route classes, each with a static register(StubServer); a missing one is skipped. */
    private static final String[] ROUTES = {
            "stubserver.CoreRoutes", "stubserver.HomeRoutes", "stubserver.MallRoutes", "stubserver.StoreRoutes",
            "stubserver.CouponRoutes", "stubserver.ContentRoutes", "stubserver.LoyaltyRoutes",
            "stubserver.AccountRoutes", "stubserver.ParkingRoutes", "stubserver.WpsRoutes",
            "stubserver.FrameworkParkingRoutes", "stubserver.BackgroundRoutes", "stubserver.PictureRoutes"};

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public String method;
        public String path;
        public Map<String, String> query = new HashMap<>();
        public Map<String, String> form = new HashMap<>();
        public Map<String, List<String>> headers = new HashMap<>();
        public byte[] body = new byte[0];
        public Matcher match;

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String group(int i) {
            return match.group(i);
        }

        /** The form field, or the query parameter of that name. */
        public String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(bodyText());
        }
    }

    public static final class Response {
        public int status;
        public String body;
        /** A binary body (pictures), sent instead of body when set. */
        public byte[] bytes;
        public Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            headers.put("Content-Type", contentType);
        }

        public static Response json(int status, Object json) {
            return new Response(status, String.valueOf(json), "application/json; charset=utf-8");
        }

        public static Response text(int status, String text, String contentType) {
            return new Response(status, text, contentType);
        }

        public static Response errors(int status, String... messages) {
            JSONArray list = new JSONArray();
            for (String message : messages) {
                list.put(message);
            }
            return json(status, "{\"errors\":" + list + "}");
        }

        public static Response binary(byte[] bytes, String contentType) {
            Response response = new Response(200, null, contentType);
            response.bytes = bytes;
            return response;
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private static StubServer running;

    public final int port;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    /** Every request received, for tests: "METHOD path?query". */
    public final List<String> log = new ArrayList<>();
    /** Area state (any objects an area keeps), by key. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    /** Session cookie value -> customer id. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();

    public StubServer(int port) throws IOException {
        this.port = port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        for (String name : ROUTES) {
            try {
                Class.forName(name).getMethod("register", StubServer.class).invoke(null, this);
            } catch (ClassNotFoundException ignored) {
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    public static int configuredPort() {
        return Integer.parseInt(System.getProperty("stub.port", "18080"));
    }

    /** The in-process server of the tests: started once, on the configured port. */
    public static synchronized StubServer ensureStarted() throws IOException {
        if (running == null) {
            running = new StubServer(configuredPort());
            running.http.start();
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        ensureStarted();
        System.out.println("stub server on http://localhost:" + running.port);
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a handler for a method and a full-match path regex. */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    /** Seed data: stubs/server/data/NAME.json (directory from -Dstub.data). */
    public static Object seed(String name) {
        try {
            String dir = System.getProperty("stub.data", "stubs/server/data");
            String text = new String(Files.readAllBytes(Paths.get(dir, name + ".json")), StandardCharsets.UTF_8).trim();
            return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The elements of a JSON array, for for-each loops. */
    public static List<Object> items(JSONArray array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.opt(i));
        }
        return list;
    }

    /** Starts a session for the customer and returns the Set-Cookie value. */
    public String openSession(String customerId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, customerId);
        return "_shopping_session=" + token + "; path=/";
    }

    /** The customer id of the request's session cookie, or null. */
    public String sessionCustomer(Request request) {
        String cookie = request.header("Cookie");
        if (cookie == null) {
            return null;
        }
        Matcher m = Pattern.compile("_shopping_session=([^;\\s]+)").matcher(cookie);
        return m.find() ? sessions.get(m.group(1)) : null;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.put(key, value);
        }
        return map;
    }

    /**
     * The JDK server writes header names as "Set-cookie", and the JDK's HttpURLConnection (the one
     * the app uses under Robolectric) looks headers up by exact name, so the app's
     * getHeaderFields().get("Set-Cookie") would miss the session cookie that real servers send as
     * "Set-Cookie". Puts the usual spelling back into the headers' map before they are written.
     */
    @SuppressWarnings("unchecked")
    private static void keepSetCookieSpelling(com.sun.net.httpserver.Headers headers) {
        List<String> cookies = headers.get("Set-Cookie");
        if (cookies == null) {
            return;
        }
        try {
            java.lang.reflect.Field mapField = com.sun.net.httpserver.Headers.class.getDeclaredField("map");
            java.lang.reflect.Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
            Map<String, List<String>> map = (Map<String, List<String>>) unsafe.getObject(headers, unsafe.objectFieldOffset(mapField));
            map.remove("Set-cookie");
            map.put("Set-Cookie", cookies);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // another JDK layout: the header keeps the server's spelling
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        request.query = parseForm(rawQuery);
        request.headers = exchange.getRequestHeaders();
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in.transferTo(buffer);
            request.body = buffer.toByteArray();
        }
        String type = request.header("Content-Type");
        if (type == null || !type.startsWith("multipart/") && !type.startsWith("application/json")) {
            try {
                request.form = parseForm(request.bodyText());
            } catch (IllegalArgumentException ignored) {
            }
        }
        synchronized (log) {
            log.add(request.method + " " + request.path + (rawQuery == null ? "" : "?" + rawQuery));
        }
        Response response = null;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(request.path);
            if (route.method.equals(request.method) && m.matches()) {
                request.match = m;
                try {
                    response = route.handler.handle(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = Response.errors(500, String.valueOf(e));
                }
                break;
            }
        }
        if (response == null) {
            response = Response.errors(404, "not found: " + request.method + " " + request.path);
        }
        byte[] bytes = response.bytes != null ? response.bytes
                : response.body == null ? new byte[0] : response.body.getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> e : response.headers.entrySet()) {
            exchange.getResponseHeaders().add(e.getKey(), e.getValue());
        }
        keepSetCookieSpelling(exchange.getResponseHeaders());
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
