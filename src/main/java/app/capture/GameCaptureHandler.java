/*
 * Captures the screen through a MediaProjection mirrored onto an ImageReader and hands each frame
 * as a Bitmap to a FrameListener. requestScreenCapture obtains or rebuilds the projection.
 * sendStartMessage then starts a self-reposting MSG_START loop on the handler's looper. Every 250
 * ms that loop takes the latest image and converts it in processImage, or calls refreshProjection
 * when no valid frame is available. sendStopMessage posts MSG_STOP, which ends the loop and stops
 * the projection, while the projection's stop callback marks it invalid and turns the screenshot
 * setting off under the same lock that refreshProjection uses.
 */
package app.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.config.CaptureSettings;
import app.game.core.projection.CaptureManager;
import app.game.core.projection.ProjectionHolder;
import app.aim.core.util.Analytics;
import app.aim.core.util.Logger;
import app.aim.core.util.ScreenUtils;

import com.eballtool.aimexpert.MainApp;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameCaptureHandler extends Handler {

    public static final String TAG = "GameCaptureHandler";
    public static final int MSG_START = 101;
    public static final int MSG_STOP = 102;
    public FrameListener frameListener;
    public MediaProjection mediaProjection;
    public ImageReader imageReader;
    public Bitmap bitmap;
    /**
     * Set by sendStartMessage and cleared by sendStopMessage with compareAndSet, so repeated calls
     * queue at most one MSG_START loop start and one MSG_STOP.
     */
    public AtomicBoolean running;
    /**
     * Capture size in pixels, swapped in the constructor so width is the longer side; both the
     * virtual display and the ImageReader use it.
     */
    public int width;
    public int height;
    public int density;
    public int rotation;
    /**
     * True only between a successful rebuild in refreshProjection and the next onStop; MSG_START
     * processes frames only while it holds.
     */
    public boolean projectionReady;
    /**
     * Time of the last onStop in milliseconds, or 0 at start and after a rebuild; 0 lets the
     * 30-second wait in refreshProjection pass at once.
     */
    public long lastRebuildTime;
    /**
     * Guards mediaProjection, projectionReady and lastRebuildTime between refreshProjection and
     * the stop callback; processImage locks on the handler itself instead.
     */
    public final Object lock = new Object();
    public boolean screenshotExceptionReported = false;
    public CaptureSettings settings;

    public MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            super.onStop();
            // Null is checked both outside and inside the lock, so the callback does nothing once
            // the projection has been cleared.
            if (mediaProjection != null) {
                synchronized (lock) {
                    if (mediaProjection != null) {
                        mediaProjection.unregisterCallback(projectionCallback);
                        // Starts the 30-second wait after which a non-forced refreshProjection may
                        // rebuild.
                        lastRebuildTime = System.currentTimeMillis();
                        // Turns the stored screenshot setting off and persists it; the next
                        // successful rebuild in refreshProjection turns it back on.
                        if (settings.screenshotEnabled) {
                            settings.screenshotEnabled = false;
                            settings.save();
                            settings.put("screenshotState", false);
                        }
                        Log.e(TAG, "Media Projection is invalid.");
                        projectionReady = false;
                    }
                }
            }
        }
    };

    public GameCaptureHandler(Looper looper, FrameListener frameListener) {
        super(looper);
        this.frameListener = frameListener;
        this.projectionReady = false;
        this.lastRebuildTime = 0;
        this.running = new AtomicBoolean(false);
        this.height = ScreenUtils.getScreenHeight(MainApp.getInstance());
        this.width = ScreenUtils.getScreenWidth(MainApp.getInstance());
        // Forces landscape: a 1080 x 2340 screen gives width 2340 and height 1080.
        if (this.width < this.height) {
            int t = this.height;
            this.height = this.width;
            this.width = t;
        }
        // The float density is truncated, so 2.75 becomes 2.
        this.density = (int) MainApp.getInstance().getResources().getDisplayMetrics().density;
        this.settings = MainApp.getInstance().getSettings();
    }


    @Override
    public void handleMessage(@NonNull Message msg) {
        if (msg.what == MSG_START) {
            try {
                rotation = ScreenUtils.getRotation(MainApp.getInstance());
            } catch (Exception e) {
                // DONT CARE
            }
            // If getRotation throws, the previous rotation value, 0 at first, is stored.
            settings.setRotation(rotation);
            Image image = null;
            ImageReader reader = imageReader;
            if (reader != null) {
                try {
                    image = reader.acquireLatestImage();
                } catch (Exception e) {
                    // ignore
                }
                // A frame is used only while the projection is valid; otherwise it is closed and a
                // non-forced refresh is tried, which does nothing within 30 seconds of the last
                // stop.
                if (projectionReady && image != null) {
                    processImage(image);
                    image.close();
                } else {
                    if (image != null) {
                        image.close();
                    }
                    refreshProjection(false);
                }
            }
            // Reposts itself every 250 ms even when no frame was read. The loop ends only when
            // MSG_STOP or cancelPendingMessages removes the pending MSG_START.
            msg.getTarget().sendEmptyMessageDelayed(MSG_START, 250L);
        } else if (msg.what == MSG_STOP) {
            removeMessages(MSG_START);
            // Clean up media projection. The stop callback runs here, while mediaProjection is
            // still set: delivered after the stop, it would find it null and skip the cleanup.
            if (mediaProjection != null) {
                try {
                    projectionCallback.onStop();
                    mediaProjection.stop();
                    mediaProjection = null;
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        super.handleMessage(msg);
    }

    private void startMirror(Surface surface, MediaProjection mediaProjection) {
        // AUTO_MIRROR makes the virtual display show the main display's content, so frames land in
        // the ImageReader's surface at width x height.
        mediaProjection.createVirtualDisplay(
                "screen-mirror",
                width, height, density,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                surface, null, null);
    }


    public void cancelPendingMessages() {
        // Removes every pending message of this handler, MSG_START and MSG_STOP alike, without
        // changing the running flag.
        removeCallbacksAndMessages(null);
    }


    /**
     * Process the captured image and notify the frame listener.
     *
     * @param image The captured image.
     */
    public void processImage(Image image) {
        // The bitmap is reused across frames and, when there is no padding, delivered itself, so a
        // listener that keeps it past onFrame sees it overwritten by the next frame.
        synchronized (this) {
            if (frameListener == null) {
                return;
            }

            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            // Converts the row stride from bytes to pixels: with width 2340, pixel stride 4 and a
            // row stride of 9408 bytes, (9408 - 9360) / 4 + 2340 = 2352, so rowPadding is 12.
            int rowStride = (planes[0].getRowStride() - pixelStride * imageWidth) / pixelStride + imageWidth;
            int rowPadding = rowStride - imageWidth;

            // Initiate bitmap image if it is null or its dimension does not match the captured image.
            if (bitmap == null || bitmap.getWidth() != imageWidth + rowPadding || bitmap.getHeight() != imageHeight) {
                bitmap = Bitmap.createBitmap(imageWidth + rowPadding, imageHeight, Bitmap.Config.ARGB_8888);
            }
            // The buffer holds padded rows, so it is copied into a bitmap as wide as the stride;
            // rewinding first makes the copy start at the first byte.
            buffer.rewind();
            bitmap.copyPixelsFromBuffer(buffer);
            buffer.position(0);

            Bitmap croppedBitmap = bitmap;
            // If there is extra padding on the seam to the right, we remove that
            // before we send it out.
            if (rowPadding != 0) {
                // In the example above this crops the 2352-pixel-wide bitmap to 2340, while the
                // reused bitmap keeps its padding.
                croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight);
            }
            // The delivered bitmap never has row padding left.
            frameListener.onFrame(croppedBitmap, 0);
        }
    }

    public void refreshProjection(boolean forced) {
        synchronized (lock) {
            try {
                // Rebuild when forced, or when the projection has been invalid for more than 30 seconds.
                if (forced
                        || (!projectionReady
                        && (System.currentTimeMillis() - lastRebuildTime) > 30000)) {
                    Logger.log(TAG, "refresh media projection.");
                    MediaProjectionManager manager = (MediaProjectionManager) MainApp.getInstance().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    ProjectionHolder holder = ProjectionHolder.INSTANCE;
                    // Recreates the projection from the capture intent kept in ProjectionHolder; a
                    // null result leaves projectionReady unchanged.
                    mediaProjection = manager.getMediaProjection(Activity.RESULT_OK, holder.captureIntent);
                    if (mediaProjection != null) {
                        mediaProjection.registerCallback(projectionCallback, null);
                        // The reader holds at most one image, so each frame taken in handleMessage
                        // must be closed before the next one can be acquired.
                        imageReader = ImageReader.newInstance(width, height, 1, 1);
                        Surface captureSurface = imageReader.getSurface();
                        this.startMirror(captureSurface, mediaProjection);
                        if (!settings.screenshotEnabled) {
                            settings.setScreenshotEnabled(true);
                        }
                        projectionReady = true;
                        lastRebuildTime = 0;
                        Logger.log(TAG, "Build new media projection");
                    }
                }
            } catch (Exception e) {
                // Exceptions are swallowed; only the first one per handler is logged and sent to
                // analytics.
                if (!screenshotExceptionReported) {
                    screenshotExceptionReported = true;
                    Logger.log(TAG, e.getMessage());
                    Bundle params = new Bundle();
                    params.putString("exception", e.getMessage());
                    Analytics.getInstance().logEvent("permission_screenshot_exception", params);
                }
            }
        }
    }

    public void requestScreenCapture() {
        // This non-forced attempt rebuilds only if the projection is invalid and no stop happened
        // in the last 30 seconds.
        refreshProjection(false);
        if (mediaProjection == null) {
            // Without a projection, CaptureManager decides: onProceed starts the loop as is,
            // onRefresh forces a rebuild first.
            CaptureManager.getInstance().checkProjection(new CaptureManager.CaptureListener() {
                @Override
                public void onProceed() {
                    sendStartMessage();
                }

                @Override
                public void onRefresh() {
                    refreshProjection(true);
                    sendStartMessage();
                }
            });
        } else {
            sendStartMessage();
        }
    }

    private void sendStartMessage() {
        // With no projection nothing starts, and the case is reported to analytics.
        if (mediaProjection == null) {
            Logger.log(TAG, "NO MediaProjection");
            Analytics.getInstance().logEvent("permission_no_media_projection", null);
        } else {
            try {
                // Only the false-to-true transition posts MSG_START, so a call while already
                // running starts no second loop.
                if (running.compareAndSet(false, true)) {
                    Message msg = obtainMessage();
                    msg.what = MSG_START;
                    sendMessage(msg);
                }
            } catch (Exception e) {
                Logger.log(TAG, e.getMessage());
                // On failure the flag is reset through sendStopMessage, which also posts MSG_STOP.
                sendStopMessage();
            }
        }
    }

    public void sendStopMessage() {
        // Only the true-to-false transition posts MSG_STOP, so stopping twice or before any start
        // does nothing.
        if (running.compareAndSet(true, false)) {
            Message msg = obtainMessage();
            msg.what = MSG_STOP;
            msg.sendToTarget();
        }
    }

    public interface FrameListener {
        /**
         * processImage always passes 0 for rowPadding, since padding is cropped before delivery.
         */
        void onFrame(Bitmap bmp, int rowPadding);
    }
}
