package app.aim.core.util;

import android.os.Bundle;
import android.util.Log;

/**
 * Writes each event and its params to the log; no analytics service is used.
 */
public class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void logEvent(String event, Bundle params) {
        Log.i("Analytics", params == null ? event : event + " " + params);
    }
}
