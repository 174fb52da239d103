// Stand-in for the app's back-end (A/B test and A/B config API) and its speed-test server:
// a small JDK HTTP server on loopback, for tests and the start example only (not in the app).
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class StubServer {
    private final Random random = new Random();
    private HttpServer server;
    private volatile int weightA = 50;
    private volatile int weightB = 50;
    private volatile boolean resNotice = true;

    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.server.createContext("/Home/AbTest", s::abTest);
        s.server.createContext("/Home/AbConfig", s::abConfig);
        s.server.createContext("/speedtest/ping", ex -> send(ex, 200, "pong".getBytes(StandardCharsets.UTF_8), "text/plain"));
        s.server.createContext("/speedtest/download", s::download);
        s.server.createContext("/speedtest/upload", s::upload);
        s.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        s.server.start();
        return s;
    }

    /** Points the app's AppUrls (system properties) at this server. */
    public static void useFor(StubServer s) {
        System.setProperty("app.base.url", s.getBaseUrl());
        System.setProperty("app.web.base.url", s.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Relative weights of variants "a" and "b" (e.g. 100, 0 for always "a"). */
    public void setAbWeights(int a, int b) {
        if (a < 0 || b < 0 || a + b == 0) {
            throw new IllegalArgumentException("weights must be >= 0 with a positive sum");
        }
        weightA = a;
        weightB = b;
    }

    public void setResNotice(boolean resNotice) {
        this.resNotice = resNotice;
    }

    private void abTest(HttpExchange ex) throws IOException {
        String testId = query(ex).get("testid");
        if (testId == null || testId.isEmpty()) {
            send(ex, 400, json("{\"error\":\"testid missing\"}"), "application/json");
            return;
        }
        int a = weightA, b = weightB;
        String variant = random.nextInt(a + b) < a ? "a" : "b";
        send(ex, 200, json("{\"testid\":" + quote(testId) + ",\"parameters\":\"" + variant + "\"}"), "application/json");
    }

    private void abConfig(HttpExchange ex) throws IOException {
        String body = "{\"onSwitch\":false,\"pullUpNumber\":10,\"pullUpInterval\":1800,\"resNotice\":" + resNotice
                + ",\"splash2Time\":30,\"isGuide\":true}";
        send(ex, 200, json(body), "application/json");
    }

    private void download(HttpExchange ex) throws IOException {
        long size;
        try {
            size = Long.parseLong(query(ex).getOrDefault("size", "0"));
        } catch (NumberFormatException e) {
            size = -1;
        }
        if (size < 0) {
            send(ex, 400, json("{\"error\":\"bad size\"}"), "application/json");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, size == 0 ? -1 : size);
        byte[] buf = new byte[8192];
        random.nextBytes(buf);
        try (OutputStream out = ex.getResponseBody()) {
            for (long left = size; left > 0; left -= buf.length) {
                out.write(buf, 0, (int) Math.min(buf.length, left));
            }
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            send(ex, 405, json("{\"error\":\"POST only\"}"), "application/json");
            return;
        }
        long size = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(buf)) != -1; ) {
                size += n;
            }
        }
        send(ex, 200, json("{\"size\":" + size + "}"), "application/json");
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) {
            return map;
        }
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            try {
                String k = java.net.URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : java.net.URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                map.put(k, v);
            } catch (java.io.UnsupportedEncodingException ignored) {
            }
        }
        return map;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static byte[] json(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
