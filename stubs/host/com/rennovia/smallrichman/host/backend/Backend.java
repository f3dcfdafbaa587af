// Stand-in for the app's server in this build (the real one can't be had): a small HTTP server on
// 127.0.0.1 at the port of CZApi.BASE_URL, answering the app's endpoints with JSON computed from the
// request and the state in Store. Catalogue data comes from the *.json files beside this class.
package com.rennovia.smallrichman.host.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.rennovia.smallrichman.constant.CZApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class Backend {

    public static final int PAGE_SIZE = 10;
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private static Backend instance;

    public final Store store = new Store();
    public final int port;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> authRoutes = new HashSet<>();
    private HttpServer server;

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A page reply (text/html) instead of JSON. */
    public static class Html {
        public final String title;
        public final String text;

        public Html(String title, String text) {
            this.title = title;
            this.text = text;
        }

        public String render() {
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                    + "<body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
        }
    }

    /** A reply of raw bytes (an image). */
    public static class Raw {
        public final String type;
        public final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private Backend() {
        URI uri = URI.create(CZApi.BASE_URL);
        port = uri.getPort() == -1 ? 80 : uri.getPort();
    }

    public static synchronized Backend start() {
        if (instance != null) {
            return instance;
        }
        Backend b = new Backend();
        b.store.load();
        AccountApi.register(b);
        HomeApi.register(b);
        DiscoverApi.register(b);
        LoanApi.register(b);
        InsureApi.register(b);
        MineApi.register(b);
        try {
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", b.port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("[backend] cannot listen on 127.0.0.1:" + b.port, e);
        }
        b.server.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        b.server.createContext("/", b::serve);
        // started from a daemon thread so that the server's dispatcher thread is a daemon too and never keeps the JVM up
        Thread starter = new Thread(b.server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.out.println("[backend] listening on " + CZApi.BASE_URL);
        instance = b;
        return b;
    }

    /** Registers a handler for a full CZApi URL or a path relative to BASE_URL. */
    public void route(String urlOrPath, Handler h) {
        routes.put(key(urlOrPath), h);
    }

    /** The handler registered for a full CZApi URL or a path relative to BASE_URL. */
    public Handler handler(String urlOrPath) {
        return routes.get(key(urlOrPath));
    }

    /** As route, but a request without a known accessToken gets NEED_LOGIN. */
    public void routeAuth(String urlOrPath, Handler h) {
        route(urlOrPath, h);
        authRoutes.add(key(urlOrPath));
    }

    static String key(String urlOrPath) {
        String p = urlOrPath;
        if (p.startsWith(CZApi.BASE_URL)) {
            p = p.substring(CZApi.BASE_URL.length());
        } else if (p.startsWith("http://") || p.startsWith("https://")) {
            p = URI.create(p).getPath();
        }
        int q = p.indexOf('?');
        if (q >= 0) {
            p = p.substring(0, q);
        }
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }

    // ---- replies ----

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("retCode", 1);
        m.put("retMsg", "成功");
        m.put("data", data);
        return m;
    }

    public static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("retCode", code);
        m.put("retMsg", msg);
        return m;
    }

    public static Map<String, Object> needLogin() {
        return fail(1006, "请先登录");
    }

    public static final Map<String, Object> NEED_LOGIN = needLogin();

    /** One page of a list: param "pageNum" (from 1) and optional "pageSize" (default PAGE_SIZE); data = the rows. */
    public static Map<String, Object> page(List<?> all, Req r) {
        return ok(pageRows(all, r));
    }

    public static <T> List<T> pageRows(List<T> all, Req r) {
        int num = Math.max(1, r.intParam("pageNum", 1));
        int size = Math.max(1, r.intParam("pageSize", PAGE_SIZE));
        int from = Math.min(all.size(), (num - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ---- catalogue data ----

    /** A JSON object file beside this class (e.g. "home.json"), parsed into maps, lists, Long/Double and strings. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> data(String file) {
        return (Map<String, Object>) json(file);
    }

    /** Any JSON resource on the test class path: a name beside this class, or an absolute "/..." path. */
    public static Object json(String resource) {
        InputStream in = Backend.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("[backend] missing data file " + resource);
        }
        try (Reader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return GSON.fromJson(rd, Object.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- request ----

    public static class Req {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        final Store store;

        Req(String method, String path, Store store) {
            this.method = method;
            this.path = path;
            this.store = store;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double doubleParam(String name, double def) {
            try {
                return Double.parseDouble(param(name, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The user of the token in param "accessToken", or null. */
        public User user() {
            return store.byToken(param("accessToken"));
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawPath();
        String basePath = URI.create(CZApi.BASE_URL).getPath();
        String path = raw.startsWith(basePath) ? raw.substring(basePath.length()) : raw;
        path = key(URLDecoder.decode(path, StandardCharsets.UTF_8));
        Req r = new Req(ex.getRequestMethod(), path, store);
        Object reply;
        int status = 200;
        try {
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            parseBody(ex, r.params);
            Handler h = routes.get(path);
            if (h == null) {
                status = 404;
                reply = fail(404, "接口不存在: " + path);
            } else if (authRoutes.contains(path) && r.user() == null) {
                reply = needLogin();
            } else {
                synchronized (store) {
                    reply = h.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = fail(500, "服务器错误: " + e);
        }
        byte[] out;
        if (reply instanceof Raw) {
            out = ((Raw) reply).bytes;
            ex.getResponseHeaders().set("Content-Type", ((Raw) reply).type);
        } else if (reply instanceof Html) {
            out = ((Html) reply).render().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            String json = GSON.toJson(reply);
            out = json.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            System.out.println("[backend] " + r.method + " " + path + " " + r.params + " -> "
                    + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseBody(HttpExchange ex, Map<String, String> into) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(buf);
        if (buf.size() == 0) {
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/")) {
            int b = type.indexOf("boundary=");
            if (b >= 0) {
                parseMultipart(buf.toString(StandardCharsets.ISO_8859_1), type.substring(b + 9).replace("\"", ""), into);
            }
        } else if (type.contains("json")) {
            Object o = GSON.fromJson(buf.toString(StandardCharsets.UTF_8), Object.class);
            if (o instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    into.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
        } else {
            parseQuery(buf.toString(StandardCharsets.UTF_8).trim(), into);
        }
    }

    /** Text parts become params; a file part's param is its file name. Read as ISO-8859-1 so bytes survive. */
    private static void parseMultipart(String body, String boundary, Map<String, String> into) {
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            String v = file.find() ? file.group(1)
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            into.put(name.group(1), v);
        }
    }
}
