package app.aim.core.util;

import android.os.Build;
import android.view.WindowManager;

public class OverlayCompat {
    /** The window type of an overlay drawn over other apps. */
    public static int getWindowType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }
}
