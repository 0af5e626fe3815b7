package app.floatball;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings that tell their listeners of a change; one listener is kept per key.
 */
public abstract class StateSource {
    private final Map<String, StateListener> listeners = new ConcurrentHashMap<>();

    public void addListener(StateListener listener) {
        listeners.put(listener.getKey(), listener);
    }

    public void put(String key, Object value) {
        for (StateListener listener : listeners.values()) {
            listener.onSettingChanged(this, key, value);
        }
    }

    public interface StateListener {
        void onSettingChanged(StateSource state, String key, Object value);

        String getKey();
    }
}
