package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.Image;
import android.os.HandlerThread;

import app.config.CaptureSettings;
import app.overlay.FloatingButton;

import com.eballtool.aimexpert.AppLauncher;
import com.eballtool.aimexpert.MainActivity;
import com.eballtool.aimexpert.MainApp;
import com.eballtool.aimexpert.R;

import device.ScreenDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GameCaptureHandlerTest {
    private final List<Bitmap> frames = new ArrayList<>();

    @After
    public void tearDown() {
        AppLauncher.reset();
    }

    @Test
    public void framesOfTheScreenArriveEvery250msUntilStopped() throws Exception {
        MainActivity activity = AppLauncher.start(AppLauncher.table(), true);
        activity.captureHandler.frameListener = (bitmap, rowPadding) -> frames.add(bitmap);
        AppLauncher.run(activity, 1000);

        assertEquals(4, frames.size(), 1);
        Bitmap frame = frames.get(0);
        assertEquals(470, frame.getWidth());
        assertEquals(Color.WHITE, frame.getPixel(150, 160));
        assertEquals(Color.rgb(20, 110, 40), frame.getPixel(20, 20));

        activity.captureHandler.sendStopMessage();
        AppLauncher.run(activity, 100);
        frames.clear();
        AppLauncher.run(activity, 1000);
        assertTrue(frames.isEmpty());
        assertFalse(activity.captureHandler.projectionReady);
    }

    @Test
    public void cancellingPendingMessagesEndsTheLoop() throws Exception {
        MainActivity activity = AppLauncher.start(AppLauncher.table(), true);
        activity.captureHandler.frameListener = (bitmap, rowPadding) -> frames.add(bitmap);
        activity.captureHandler.cancelPendingMessages();
        AppLauncher.run(activity, 1000);
        assertTrue(frames.isEmpty());
    }

    @Test
    public void aStoppedProjectionTurnsTheScreenshotStateOffAndIsRebuiltAfter30s() throws Exception {
        MainActivity activity = AppLauncher.start(AppLauncher.table(), true);
        CaptureSettings settings = MainApp.getInstance().getSettings();
        FloatingButton ball = app.floatball.FloatingBallController.getInstance().ballView;
        assertEquals(R.drawable.ic_ball_landscape, shadowOf(ball.icon.getDrawable()).getCreatedFromResId());

        ScreenDevice.stopProjection();
        AppLauncher.run(activity, 1000);
        assertFalse(settings.screenshotEnabled);
        assertEquals(R.drawable.ic_ball_disabled, shadowOf(ball.icon.getDrawable()).getCreatedFromResId());

        // The wait is read off the wall clock: let 30 s of it pass.
        activity.captureHandler.lastRebuildTime -= 30000;
        AppLauncher.run(activity, 500);
        assertTrue(settings.screenshotEnabled);
    }

    @Test
    public void withoutAGrantNoProjectionIsLogged() {
        HandlerThread thread = new HandlerThread("capture");
        thread.start();
        new GameCaptureHandler(thread.getLooper(), (bitmap, rowPadding) -> frames.add(bitmap)).requestScreenCapture();

        assertTrue(ShadowLog.getLogsForTag(GameCaptureHandler.TAG).stream().anyMatch(log -> log.msg.equals("NO MediaProjection")));
    }

    @Test
    public void rowPaddingIsStrippedBeforeTheFrameIsHandedOn() {
        // Two rows of two pixels, each row padded by one pixel: white, black, pad / black, white, pad.
        ByteBuffer buffer = ByteBuffer.wrap(new byte[] {
                -1, -1, -1, -1, 0, 0, 0, -1, 9, 9, 9, 9,
                0, 0, 0, -1, -1, -1, -1, -1, 9, 9, 9, 9});
        HandlerThread thread = new HandlerThread("capture");
        thread.start();
        new GameCaptureHandler(thread.getLooper(), (bitmap, rowPadding) -> frames.add(bitmap)).processImage(image(buffer));

        Bitmap frame = frames.get(0);
        assertEquals(2, frame.getWidth());
        assertEquals(Color.BLACK, frame.getPixel(1, 0));
        assertEquals(Color.BLACK, frame.getPixel(0, 1));
        assertEquals(Color.WHITE, frame.getPixel(1, 1));
    }

    private static Image image(ByteBuffer buffer) {
        Image.Plane plane = new Image.Plane() {
            @Override public int getRowStride() { return 12; }
            @Override public int getPixelStride() { return 4; }
            @Override public ByteBuffer getBuffer() { return buffer; }
        };
        return new Image() {
            @Override public int getFormat() { return PixelFormat.RGBA_8888; }
            @Override public int getWidth() { return 2; }
            @Override public int getHeight() { return 2; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return new Plane[] {plane}; }
            @Override public void close() { }
        };
    }
}
