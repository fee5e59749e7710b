package com.wan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for every remote service the app calls (not the real services): one JDK HttpServer on
 * 127.0.0.1. The app's OkHttp clients, when the host setting (system property "wan.host") points
 * here, send each request to this server with the original host in the X-Host header; URLs that
 * this server hands out point at itself directly (host ""). Each area registers its routes from a
 * class of its own (see AREAS), so that one area's routes stay in one file.
 */
public final class StubServer {
    /** Route classes, each with {@code static void register(StubServer)}; absent ones are skipped. */
    private static final String[] AREAS = {"ParseRoutes", "MediaRoutes", "UpdateRoutes", "AppApiRoutes", "ShopRoutes"};

    public interface Handler {
        Resp handle(Req req) throws Exception;
    }

    /** One request: method, original host ("" when addressed to this server), path, parameters, body. */
    public static final class Req {
        public final String method, host, path;
        public final Map<String, String> query, form;
        public final byte[] body;
        public final Map<String, List<String>> headers;

        Req(String method, String host, String path, Map<String, String> query, byte[] body, Map<String, List<String>> headers) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
            List<String> type = headers.get("Content-type");
            this.form = type != null && type.get(0).startsWith("application/x-www-form-urlencoded") ? parse(body()) : Map.of();
        }

        public String body() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** A query or form parameter, or null. */
        public String param(String name) {
            return query.containsKey(name) ? query.get(name) : form.get(name);
        }

        public String header(String name) {
            List<String> v = headers.get(name);
            return v == null ? null : v.get(0);
        }
    }

    public static final class Resp {
        public final int code;
        public final String type;
        public final byte[] body;

        public Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public static Resp json(String json) {
            return new Resp(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Resp text(String type, String text) {
            return new Resp(200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Resp status(int code, String msg) {
            return new Resp(code, "text/plain; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new LinkedHashMap<>();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
    }

    /** Starts the server on the given port (0: a free one) with every area's routes. */
    public static StubServer start(int port) throws Exception {
        StubServer s = new StubServer(port);
        for (String area : AREAS) {
            Class<?> c;
            try {
                c = Class.forName("com.wan.stub." + area);
            } catch (ClassNotFoundException absent) {
                continue;
            }
            c.getMethod("register", StubServer.class).invoke(null, s);
        }
        s.server.start();
        return s;
    }

    /** http://127.0.0.1:port, the value for the host setting. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Routes requests for {@code host} ("" for this server itself) whose path starts with {@code prefix}. */
    public void route(String host, String prefix, Handler handler) {
        routes.put(host + prefix, handler);
    }

    /** A data file from stubs/server/resources, or null. */
    public static byte[] data(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Map<String, String> parse(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return m;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            String host = ex.getRequestHeaders().getFirst("X-Host");
            host = host == null ? "" : host;
            String path = ex.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(body);
            Req req = new Req(ex.getRequestMethod(), host, path, parse(ex.getRequestURI().getRawQuery()), body.toByteArray(), ex.getRequestHeaders());
            Handler best = null;
            int bestLen = -1;
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                String key = host + path;
                if (key.startsWith(e.getKey()) && e.getKey().length() > bestLen && e.getKey().startsWith(host + "/")) {
                    best = e.getValue();
                    bestLen = e.getKey().length();
                }
            }
            resp = best == null ? Resp.status(404, "no route for " + host + path) : best.handle(req);
        } catch (Exception e) {
            resp = Resp.status(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    /** Runs the server until the process ends; prints its base address. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.base());
    }

}
