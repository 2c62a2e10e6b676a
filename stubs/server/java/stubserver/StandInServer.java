package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * STAND-IN for the app's own backends (REST services on the base URLs of the app's properties),
 * which can't be had here. It runs okhttp's MockWebServer on 127.0.0.1 (random port) with a
 * dispatcher; it is test code (source root stubs/server/java, test scope), not part of the app.
 *
 * <h3>Start it in a test</h3>
 * <pre>
 *   StandInServer server = StandInServer.start();          // registers every Routes class of this package
 *   PropertyUtils.initProperties(server.settings(appProperties)); // point the app at it (see below)
 *   ...                                                    // run the app's own code
 *   server.close();                                        // in @After
 * </pre>
 *
 * <h3>Point the app's settings at it</h3>
 * Every base URL has its own path prefix: the properties key that names it. The key
 * {@code url.passport} is served under {@code http://127.0.0.1:<port>/url.passport/}.
 * {@link #settings(Properties)} takes the app's properties (the res/raw file that
 * MedclipsPropertyUtil reads) and returns a copy in which every http(s)/ws(s) value is replaced by
 * {@link #baseUrl(String)} of its key; PropertyUtils.initProperties(...) takes that copy. No host
 * that the code names is ever called.
 *
 * <h3>Add routes in a separate file</h3>
 * Write a class in package {@code stubserver} under stubs/server/java that implements
 * {@link Routes} and has a public no-argument constructor; {@link #start()} finds and registers it.
 * <pre>
 *   public class FollowupRoutes implements StandInServer.Routes {
 *       public void register(StandInServer s) {
 *           s.route("POST", "url.followup", "/api/plan/{id}", req -> {
 *               JsonObject plan = req.json();                     // what the app sent
 *               s.store("plans").put(req.param("id"), plan);      // in memory, per resource
 *               return envelope(plan);                            // any object: written as JSON
 *           });
 *       }
 *   }
 * </pre>
 * A pattern is matched against the path after the prefix; {@code {name}} matches one segment
 * and is read with {@link Request#param(String)}. A handler returns a MockResponse (sent as is),
 * a String (sent as a JSON body) or any other object (written with Gson). A request that no route
 * matches gets 404. Double slashes in the path (base URL + "/path") are folded. A client whose
 * paths start with "/" (Retrofit: such a path replaces the base URL's path) reaches the server
 * without the prefix: such a request is matched against the patterns alone, in registration order.
 */
public class StandInServer implements AutoCloseable {

    /** A set of routes, kept in its own file; see the class comment. */
    public interface Routes {
        void register(StandInServer server);
    }

    /** Answers one request. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static final Gson GSON = new Gson();

    private final MockWebServer server = new MockWebServer();
    private final List<Object[]> routes = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, ?>> stores = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    /** Starts the server on 127.0.0.1 (random port) with every Routes class of this package. */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return s.dispatch(request);
            }
        });
        s.server.start(InetAddress.getByName("127.0.0.1"), 0);
        for (Routes r : findRoutes()) {
            r.register(s);
        }
        return s;
    }

    /** The base URL that stands in for the one set under this properties key (ends in "/"). */
    public String baseUrl(String prefix) {
        return "http://127.0.0.1:" + server.getPort() + "/" + prefix + "/";
    }

    /**
     * Starts the stand-in and points the app's settings (res/raw/app.properties, R.raw.app) at it,
     * as the start command does.
     */
    public static StandInServer startForApp(android.content.Context context) throws IOException {
        StandInServer server = start();
        Properties app = new Properties();
        try (java.io.InputStream in = context.getResources().openRawResource(com.drarorel.dossier.R.raw.app)) {
            app.load(in);
        }
        com.obleren.base.utils.PropertyUtils.initProperties(server.settings(app));
        return server;
    }

    /** A copy of the app's properties with every http(s)/ws(s) address pointed at this server. */
    public Properties settings(Properties app) {
        Properties p = new Properties();
        for (String key : app.stringPropertyNames()) {
            String v = app.getProperty(key).trim();
            if (v.startsWith("ws://") || v.startsWith("wss://")) {
                v = "ws" + baseUrl(key).substring(4);
            } else if (v.startsWith("http://") || v.startsWith("https://")) {
                v = baseUrl(key);
            }
            p.setProperty(key, v);
        }
        return p;
    }

    /** Registers a handler for METHOD prefix/pattern. */
    public void route(String method, String prefix, String pattern, Handler handler) {
        routes.add(new Object[]{method.toUpperCase(), prefix, segments(pattern), handler});
    }

    /** The in-memory data of one resource (id -> record), created on first use. */
    @SuppressWarnings("unchecked")
    public <T> Map<String, T> store(String resource) {
        return (Map<String, T>) stores.computeIfAbsent(resource,
                k -> Collections.synchronizedMap(new LinkedHashMap<String, T>()));
    }

    /** Empties every store (each test's start: the stand-in serves every test of a sandbox). */
    public void clearStores() {
        stores.values().forEach(Map::clear);
    }

    /** A new id, unique on this server. */
    public long nextId() {
        return ids.incrementAndGet();
    }

    /** The MockWebServer underneath (takeRequest(), getRequestCount() for tests). */
    public MockWebServer mockWebServer() {
        return server;
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    private MockResponse dispatch(RecordedRequest rec) {
        String path = rec.getRequestUrl().encodedPath().replaceAll("/{2,}", "/");
        List<String> got = segments(path);
        Object[][] all;
        synchronized (routes) {
            all = routes.toArray(new Object[0][]);
        }
        // First with the prefix; then without it, for clients whose paths start with "/"
        // (Retrofit resolves those against the host and drops the base URL's path).
        for (int pass = 0; pass < 2; pass++) {
            for (Object[] r : all) {
                @SuppressWarnings("unchecked") List<String> pattern = (List<String>) r[2];
                int skip = 1 - pass;
                if (!r[0].equals(rec.getMethod()) || got.size() - skip != pattern.size()
                        || (pass == 0 && !got.get(0).equals(r[1]))) {
                    continue;
                }
                Map<String, String> params = new LinkedHashMap<>();
                boolean match = true;
                for (int i = 0; i < pattern.size() && match; i++) {
                    String want = pattern.get(i);
                    String seg = decode(got.get(i + skip));
                    if (want.startsWith("{") && want.endsWith("}")) {
                        params.put(want.substring(1, want.length() - 1), seg);
                    } else {
                        match = want.equals(seg);
                    }
                }
                if (!match) {
                    continue;
                }
                try {
                    Object out = ((Handler) r[3]).handle(new Request(rec, params));
                    if (out instanceof MockResponse) {
                        return (MockResponse) out;
                    }
                    String body = out instanceof String ? (String) out : GSON.toJson(out);
                    return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        }
        return new MockResponse().setResponseCode(404)
                .setBody("no stand-in route: " + rec.getMethod() + " " + path);
    }

    private static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Every class of this package that implements Routes, in name order. */
    private static List<Routes> findRoutes() throws IOException {
        List<String> names = new ArrayList<>();
        ClassLoader cl = StandInServer.class.getClassLoader();
        Enumeration<URL> dirs = cl.getResources("stubserver");
        while (dirs.hasMoreElements()) {
            URL u = dirs.nextElement();
            if (!"file".equals(u.getProtocol())) {
                continue;
            }
            String[] files = new File(URLDecoder.decode(u.getPath(), "UTF-8")).list();
            for (String f : files == null ? new String[0] : files) {
                if (f.endsWith(".class") && !f.contains("$")) {
                    names.add("stubserver." + f.substring(0, f.length() - 6));
                }
            }
        }
        Collections.sort(names);
        List<Routes> out = new ArrayList<>();
        for (String n : names) {
            try {
                Class<?> c = Class.forName(n, true, cl);
                if (Routes.class.isAssignableFrom(c) && !c.isInterface()) {
                    out.add((Routes) c.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("routes class " + n, e);
            }
        }
        return out;
    }

    /** One request as the app sent it. */
    public static class Request {
        public final RecordedRequest raw;
        public final String body;
        private final Map<String, String> pathParams;
        private Map<String, String> form;

        Request(RecordedRequest raw, Map<String, String> pathParams) {
            this.raw = raw;
            this.body = raw.getBody().clone().readUtf8();
            this.pathParams = pathParams;
        }

        public String method() {
            return raw.getMethod();
        }

        public String header(String name) {
            return raw.getHeader(name);
        }

        /** A {name} of the path, else a query parameter, else a form field (null if none). */
        public String param(String name) {
            if (pathParams.containsKey(name)) {
                return pathParams.get(name);
            }
            HttpUrl url = raw.getRequestUrl();
            String q = url.queryParameter(name);
            return q != null ? q : form().get(name);
        }

        /** The body as JSON (an empty object if there is none). */
        public JsonObject json() {
            JsonElement e = body.trim().isEmpty() ? null : JsonParser.parseString(body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** The body as an application/x-www-form-urlencoded form, or multipart/form-data (each part as text). */
        public Map<String, String> form() {
            if (form == null) {
                form = new LinkedHashMap<>();
                String type = header("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    for (String pair : body.split("&")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                        }
                    }
                } else if (type != null && type.startsWith("multipart/form-data")) {
                    QiniuRoutes.multipart(raw).forEach((k, v) -> form.put(k, new String(v, java.nio.charset.StandardCharsets.UTF_8)));
                }
            }
            return form;
        }
    }
}
