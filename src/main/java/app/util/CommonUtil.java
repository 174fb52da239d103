package app.util;

import org.json.JSONObject;

import java.util.Map;

public class CommonUtil {

    /**
     * The map as a JSON object string; nested maps become nested objects.
     */
    public static String toJson(Map<?, ?> map) {
        return map == null ? "{}" : new JSONObject(map).toString();
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }
}
