/*
 * Stand-in server: the HTTP side of the broker's web hosts (quote pages, gateways, web API).
 * One JDK HttpServer/HttpsServer handler takes every request and hands it to the route that
 * serves its path, whatever host name the app used (all of them point here, see stubs/hosts).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Http {
    private Http() {
    }

    /** A request as the routes see it. */
    static final class Req {
        final String method;
        final String path;
        final String host;
        final String body;
        final Map<String, String> query;
        /** The caller's address as this server sees it. */
        String caller = "";
        /** Query parameters and, for form bodies, the body's fields. */
        final Map<String, String> params = new LinkedHashMap<>();

        Req(String method, String path, String host, String rawQuery, String body) {
            this.method = method;
            this.path = path;
            this.host = host == null ? "" : host;
            this.body = body == null ? "" : body;
            this.query = form(rawQuery);
            params.putAll(query);
            String b = this.body.trim();
            if (b.contains("=") && !b.startsWith("{") && !b.startsWith("[")) params.putAll(form(b));
        }

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        /** The last path segment ("commonSort.php", "UserLogin"). */
        String name() {
            int i = path.lastIndexOf('/');
            return i < 0 ? path : path.substring(i + 1);
        }

        /**
         * The body's '|'-joined fields. The trade gateway takes raw text; a body that came
         * percent-encoded (no '|' but "%7C") is decoded first.
         */
        String[] fields() {
            String b = body;
            if (b.indexOf('|') < 0 && b.contains("%7C")) b = decode(b);
            return b.split("\\|", -1);
        }
    }

    /** An answer: status, content type and bytes. */
    record Answer(int status, String type, byte[] bytes) {
        static Answer text(String s) {
            return new Answer(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Answer lines(List<String> lines) {
            return text(String.join("\n", lines));
        }

        static Answer json(Object o) {
            return new Answer(200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
        }

        static Answer xml(String s) {
            return new Answer(200, "text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Answer html(String s) {
            return new Answer(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            if (i < 0) m.put(decode(pair), "");
            else m.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /** Routes by full path first, then by last path segment, then by path prefix. */
    static final class Router {
        final Map<String, Function<Req, Answer>> byPath = new LinkedHashMap<>();
        final Map<String, Function<Req, Answer>> byName = new LinkedHashMap<>();
        final List<Map.Entry<String, Function<Req, Answer>>> byPrefix = new ArrayList<>();
        final List<String> log = new ArrayList<>();

        void path(String p, Function<Req, Answer> h) {
            byPath.put(p, h);
        }

        void name(Function<Req, Answer> h, String... names) {
            for (String n : names) byName.put(n, h);
        }

        void prefix(String p, Function<Req, Answer> h) {
            byPrefix.add(Map.entry(p, h));
        }

        void handle(HttpExchange ex) throws IOException {
            Answer a;
            try {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getRawPath() == null ? "/"
                        : decode(ex.getRequestURI().getRawPath()), ex.getRequestHeaders().getFirst("Host"),
                        ex.getRequestURI().getRawQuery(), body);
                r.caller = ex.getRemoteAddress().getAddress().getHostAddress();
                Function<Req, Answer> h = find(r.path);
                a = h == null ? null : h.apply(r);
                if (a == null) a = new Answer(404, "text/plain", ("no stand-in for " + r.path).getBytes(StandardCharsets.UTF_8));
                synchronized (log) {
                    log.add(r.method + " " + r.host + r.path + " -> " + a.status());
                    if (log.size() > 2000) log.remove(0);
                }
            } catch (RuntimeException e) {
                a = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Type", a.type());
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            ex.sendResponseHeaders(a.status(), a.bytes().length == 0 ? -1 : a.bytes().length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(a.bytes());
            }
        }

        Function<Req, Answer> find(String path) {
            Function<Req, Answer> h = byPath.get(path);
            if (h != null) return h;
            String name = path.substring(path.lastIndexOf('/') + 1);
            h = byName.get(name);
            if (h != null) return h;
            for (Map.Entry<String, Function<Req, Answer>> e : byPrefix) {
                if (path.startsWith(e.getKey())) return e.getValue();
            }
            return null;
        }
    }
}
