package app.overlay;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Adds, removes and updates overlay windows. Several callers may ask for the same change, so a
 * repeat does nothing.
 */
public class OverlayManager {
    private static OverlayManager instance;
    private final Context context;
    private final WindowManager windowManager;

    private OverlayManager(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized OverlayManager getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new OverlayManager(context);
        }
        return instance;
    }

    public void addView(View view, WindowManager.LayoutParams params) {
        if (view.getParent() == null) {
            windowManager.addView(view, params);
        }
    }

    public void removeView(View view) {
        if (view.getParent() != null) {
            windowManager.removeView(view);
        }
    }

    public void updateViewLayout(View view, WindowManager.LayoutParams params) {
        if (view.getParent() != null) {
            windowManager.updateViewLayout(view, params);
        }
    }
}
