package app.aim.core.util;

import android.util.Log;

public class DebugLogger {
    public static void log(String msg) {
        Log.d("DebugLogger", msg);
    }
}
