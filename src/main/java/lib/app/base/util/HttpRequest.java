package lib.app.base.util;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A GET request with query parameters. The network runs on a background executor; the callback
 * runs on the main looper: onSuccess(T) then onComplete(true), or onComplete(false) on any failure.
 */
public class HttpRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpRequest");
        t.setDaemon(true);
        return t;
    });

    private final String url;
    private final Map<String, Object> params = new LinkedHashMap<>();

    private HttpRequest(String url) {
        this.url = url;
    }

    public static HttpRequest create(String baseUrl, String path) {
        if (baseUrl.endsWith("/") && path.startsWith("/")) {
            path = path.substring(1);
        } else if (!baseUrl.endsWith("/") && !path.startsWith("/")) {
            path = "/" + path;
        }
        return new HttpRequest(baseUrl + path);
    }

    public HttpRequest addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public <T> void enqueue(ResponseCallback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                T result = callback.type.cast(new JSONObject(get()));
                main.post(() -> {
                    callback.onSuccess(result);
                    callback.onComplete(true);
                });
            } catch (Exception e) {
                main.post(() -> callback.onComplete(false));
            }
        });
    }

    private String get() throws Exception {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, Object> e : params.entrySet()) {
            sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            sep = '&';
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IllegalStateException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }

    public static abstract class ResponseCallback<T> {
        final Class<T> type;

        public ResponseCallback(Class<T> type) {
            this.type = type;
        }

        public void onSuccess(T result) {
        }

        public void onComplete(boolean success) {
        }
    }
}
