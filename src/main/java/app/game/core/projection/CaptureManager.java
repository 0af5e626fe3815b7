package app.game.core.projection;

/**
 * Decides what the capture does when it has no projection: with a grant kept it rebuilds one,
 * without one it goes on as it is.
 */
public class CaptureManager {
    private static final CaptureManager INSTANCE = new CaptureManager();

    public static CaptureManager getInstance() {
        return INSTANCE;
    }

    public void checkProjection(CaptureListener listener) {
        if (ProjectionHolder.INSTANCE.captureIntent != null) {
            listener.onRefresh();
        } else {
            listener.onProceed();
        }
    }

    public interface CaptureListener {
        void onProceed();

        void onRefresh();
    }
}
