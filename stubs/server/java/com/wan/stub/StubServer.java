package com.wan.stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for every remote service the app calls (not the real services): one small HTTP/1.1
 * server on 127.0.0.1 (a request per connection; headers written as common servers do, e.g.
 * "Content-Length", which Aria looks up by that exact name on the JVM; byte ranges served as 206,
 * which Aria needs to resume). The app's OkHttp clients, when the host setting (system property
 * "wan.host") points here, send each request to this server with the original host in the X-Host
 * header; URLs that this server hands out point at itself directly (host ""). Each area registers
 * its routes from a class of its own (see AREAS), so that one area's routes stay in one file.
 */
public final class StubServer {
    /** Route classes, each with {@code static void register(StubServer)}; absent ones are skipped. */
    private static final String[] AREAS = {"ParseRoutes", "MediaRoutes", "UpdateRoutes", "AppApiRoutes", "ShopRoutes"};

    public interface Handler {
        Resp handle(Req req) throws Exception;
    }

    /** One request: path, query and form parameters, headers. */
    public static final class Req {
        public final String path;
        public final Map<String, String> query, form;
        public final Map<String, List<String>> headers;

        Req(String path, Map<String, String> query, byte[] body, Map<String, List<String>> headers) {
            this.path = path;
            this.query = query;
            this.headers = headers;
            List<String> type = headers.get("Content-type");
            this.form = type != null && type.get(0).startsWith("application/x-www-form-urlencoded")
                    ? parse(new String(body, StandardCharsets.UTF_8)) : Map.of();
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

    private final ServerSocket server;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final Map<String, Handler> routes = new LinkedHashMap<>();

    private StubServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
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
        s.pool.execute(s::accept);
        return s;
    }

    /** http://127.0.0.1:port, the value for the host setting. */
    public String base() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
            // closed already
        }
        pool.shutdownNow();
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

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] line = readLine(in).split(" ");
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int i = h.indexOf(':');
                headers.computeIfAbsent(h.substring(0, i).trim(), k -> new ArrayList<>()).add(h.substring(i + 1).trim());
            }
            List<String> length = headers.get("Content-Length");
            byte[] body = in.readNBytes(length == null ? 0 : Integer.parseInt(length.get(0)));
            URI uri = URI.create(line[1]);
            List<String> xHost = headers.get("X-Host");
            String host = xHost == null ? "" : xHost.get(0), path = uri.getPath();
            Resp resp;
            try {
                Req req = new Req(path, parse(uri.getRawQuery()), body, headers);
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
            // a range "bytes=from-[to]" of a whole answer is served as its part, as common servers do
            List<String> range = headers.get("Range");
            Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.get(0));
            String extra = "";
            byte[] out = resp.body;
            int code = resp.code;
            if (m != null && m.matches() && code == 200 && Long.parseLong(m.group(1)) < out.length) {
                int from = Integer.parseInt(m.group(1));
                int to = m.group(2).isEmpty() ? out.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), out.length - 1);
                extra = "Content-Range: bytes " + from + "-" + to + "/" + out.length + "\r\n";
                out = java.util.Arrays.copyOfRange(out, from, to + 1);
                code = 206;
            }
            OutputStream os = socket.getOutputStream();
            os.write(("HTTP/1.1 " + code + " " + (code < 400 ? "OK" : "Error") + "\r\nContent-Type: " + resp.type + "\r\nContent-Length: "
                    + out.length + "\r\nAccept-Ranges: bytes\r\n" + extra + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (!line[0].equals("HEAD")) os.write(out);
            os.flush();
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
