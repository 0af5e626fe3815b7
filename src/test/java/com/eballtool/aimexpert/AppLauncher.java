/*
 * Launches the app in landscape on a chosen screen image and shares its steps with the other
 * tests. start builds MainActivity and answers its first request for a result, run steps the
 * capture and main loopers one frame at a time, table draws a test screen, and reset clears the
 * statics.
 */
package com.eballtool.aimexpert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.Settings;

import app.config.RemoteConfigManager;
import app.floatball.FloatingBallController;
import app.floatball.line.LineView;
import app.game.core.projection.ProjectionHolder;

import com.eballtool.aimexpert.aexpert.mycore.ACoreBallsInfo;

import device.ScreenDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app in its host, Robolectric, as a phone would: the README's start command runs it.
 * It plays the system's part: the overlay grant (refused with -DrefuseOverlay=true), the capture
 * grant from the device stand-in, and the screen image named by -Dscreen=FILE on the mirrored
 * screen. It lets the app's clock run -Dseconds (3) and prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Logs recorded so far are printed with the letter that their type indexes in the string;
        // setting the stream then carries the later ones.
        ShadowLog.getLogs().forEach(log -> System.out.println("??VDIWEA".charAt(log.type) + "/" + log.tag + ": " + log.msg));
        ShadowLog.stream = System.out;
        String image = System.getProperty("screen");
        // Without -Dscreen the array is empty and decoding it gives null, as an unreadable file
        // does, so both cases end in the exception below.
        byte[] bytes = image == null ? new byte[0] : Files.readAllBytes(Paths.get(image));
        Bitmap screen = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (screen == null) {
            throw new IllegalArgumentException("name a screen image: -Dscreen=FILE (PNG or JPEG)");
        }
        MainActivity activity = start(screen, !Boolean.getBoolean("refuseOverlay"));
        // With the overlay refused, the activity never makes its capture handler, so there is
        // nothing to run.
        if (activity.captureHandler == null) {
            return;
        }
        // The default of 3 seconds is 3000 ms, which run covers in 61 passes: one at time 0 and
        // sixty of 50 ms.
        run(activity, Long.getLong("seconds", 3) * 1000);
        LineView lines = FloatingBallController.getInstance().lineView;
        ACoreBallsInfo info = lines.info;
        System.out.println(info == null ? "ball info: none" : String.format("ball info: cue ball (%.0f, %.0f) radius %.1f, aim point (%.0f, %.0f)",
                info.cueX, info.cueY, info.cueRadius, info.aimX, info.aimY));
        System.out.println("guideline shown: " + lines.isShown() + ", segments " + Arrays.toString(lines.lines()));
        RemoteConfigManager remote = RemoteConfigManager.getInstance();
        System.out.println("remote config: line_width " + remote.getLong("line_width") + ", switch_new_3line "
                + remote.isNew3LineEnabled() + ", premium_subs_id " + remote.getSubsId(true));
        FloatingBallController.getInstance().onBallClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ball tapped: settings panel shown " + FloatingBallController.getInstance().settingsView.isShown()
                + ", three lines option shown " + FloatingBallController.getInstance().settingsView.threeLinesSwitch.isShown());
    }

    /** Clears what the app keeps in statics, which outlive one test's app. */
    public static void reset() {
        FloatingBallController.instance = null;
        // Without this, a capture grant from one test would still be present for the next.
        ProjectionHolder.INSTANCE.captureIntent = null;
    }

    /** A game screen: a green table, a white cue ball at (150, 160) and a short white line right of it. */
    public static Bitmap table() {
        Bitmap screen = Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.rgb(20, 110, 40));
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        canvas.drawCircle(150, 160, 10, white);
        // The line's far end near x 210 is the white pixel farthest from the centre, so
        // ACore.detect takes it as the aim point; the line also pulls the mean centre to the right
        // of 150.
        canvas.drawRect(160, 159, 210, 161, white);
        return screen;
    }

    /** Launches the app with the screen image shown, answering the grants as the system does. */
    public static MainActivity start(Bitmap screen, boolean allowOverlay) throws Exception {
        // The screen is installed before the activity is built, so the display proxy is in place
        // when the app makes its virtual display.
        ScreenDevice.install(screen);
        ShadowSettings.setCanDrawOverlays(allowOverlay);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity system = shadowOf(activity);
        // The activity's first request for a result is either the overlay permission or, with the
        // overlay allowed, the capture consent.
        ShadowActivity.IntentForResult request = system.getNextStartedActivityForResult();
        if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(request.intent.getAction())) {
            system.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        } else {
            system.receiveResult(request.intent, Activity.RESULT_OK, ScreenDevice.captureGrant());
            // One pass with no clock advance lets the capture thread and the main thread act on
            // the grant.
            run(activity, 0);
        }
        return activity;
    }

    /** Lets the app's clock run, the capture thread and the main thread keeping up with it. */
    public static void run(MainActivity activity, long millis) {
        for (long time = 0; time <= millis; time += ScreenDevice.FRAME_MILLIS) {
            shadowOf(activity.captureHandler.getLooper()).idle();
            // The first pass only runs work that is already due; each later pass moves the main
            // clock on by one frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(time == 0 ? 0 : ScreenDevice.FRAME_MILLIS));
        }
    }
}
