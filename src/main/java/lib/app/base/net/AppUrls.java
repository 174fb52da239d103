package lib.app.base.net;

/**
 * Server addresses, read from the system properties app.base.url and app.web.base.url so runs and
 * tests point them at this machine. Always ending in "/".
 */
public class AppUrls {
    public static final String DEFAULT_URL = "http://127.0.0.1:8080/";

    public static String getBaseUrl() {
        return read("app.base.url");
    }

    public static String getWebBaseUrl() {
        return read("app.web.base.url");
    }

    private static String read(String key) {
        String url = System.getProperty(key);
        if (url == null || url.trim().isEmpty()) {
            url = DEFAULT_URL;
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }
}
