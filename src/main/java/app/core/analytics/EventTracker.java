package app.core.analytics;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event. report() hands it to the sink: a log line, plus the Sink a test may set.
 */
public class EventTracker {
    public interface Sink {
        void onEvent(String event, Map<String, Object> params);
    }

    private static volatile Sink sink;

    public static void setSink(Sink s) {
        sink = s;
    }

    private final String event;
    private final Map<String, Object> params = new LinkedHashMap<>();

    private EventTracker(String event) {
        this.event = event;
    }

    public static EventTracker create(String event) {
        return new EventTracker(event);
    }

    public EventTracker put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public void report() {
        Log.d("EventTracker", event + " " + params);
        Sink s = sink;
        if (s != null) {
            s.onEvent(event, Collections.unmodifiableMap(new LinkedHashMap<>(params)));
        }
    }
}
