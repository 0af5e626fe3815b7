package c.e.b.f0;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the remote config client (shrunk names), whose server can't be had here. It fetches
 * {@code key=value} lines from the file or http URL that the system property
 * {@value #SOURCE_PROPERTY} names; a fetched and activated value wins over a default, and a key
 * with neither reads false, 0 or "".
 */
public class m {
    public static final String SOURCE_PROPERTY = "remote.config.url";
    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, Object> activated = new HashMap<>();
    private long minimumFetchIntervalMillis;
    private long lastFetchTime = -1;

    /** A client for the one RemoteConfigManager that keeps it. */
    public static m j() {
        return new m();
    }

    public void b(t settings) {
        minimumFetchIntervalMillis = settings.minimumFetchIntervalInSeconds * 1000;
    }

    public void a(Map<String, Object> defaults) {
        this.defaults.putAll(defaults);
    }

    /** Fetches and activates; within the minimum interval it answers from what it has. */
    public synchronized Task<Boolean> e() {
        long now = SystemClock.elapsedRealtime();
        if (lastFetchTime >= 0 && now - lastFetchTime < minimumFetchIntervalMillis) {
            return new Task<>(true);
        }
        String source = System.getProperty(SOURCE_PROPERTY);
        Properties fetched = new Properties();
        try (InputStream in = new URL(source).openStream()) {
            fetched.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w("RemoteConfigClient", "fetch from " + source + " failed: " + e);
            return new Task<>(false);
        }
        for (String key : fetched.stringPropertyNames()) {
            activated.put(key, fetched.getProperty(key).trim());
        }
        lastFetchTime = now;
        // Every task here comes back already finished, whereas the library's fetch task completes
        // later, after its network call.
        return new Task<>(true);
    }

    private synchronized Object value(String key) {
        return activated.containsKey(key) ? activated.get(key) : defaults.get(key);
    }

    public boolean a(String key) {
        Object value = value(key);
        // Only "true", in any letter case, reads true here; the library also reads 1, yes, on and
        // similar values as true.
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public long e(String key) {
        Object value = value(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String f(String key) {
        Object value = value(key);
        return value == null ? "" : value.toString();
    }
}
