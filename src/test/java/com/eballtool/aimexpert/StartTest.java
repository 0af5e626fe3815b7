/*
 * Starts the app through AppLauncher with the table screen and checks the floating ball and the
 * guideline built from captured frames. It then checks that a refused overlay stops the start
 * before any capture.
 */
package com.eballtool.aimexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import app.floatball.FloatingBallController;
import app.game.core.projection.ProjectionHolder;

import com.eballtool.aimexpert.aexpert.mycore.ACoreBallsInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StartTest {

    @After
    public void tearDown() {
        AppLauncher.reset();
    }

    @Test
    public void startShowsTheBallAndDrawsTheGuidelineOfCapturedFrames() throws Exception {
        MainActivity activity = AppLauncher.start(AppLauncher.table(), true);
        // 500 ms is 11 passes of AppLauncher.run: one at time 0 plus ten frames of 50 ms.
        AppLauncher.run(activity, 500);

        assertTrue(ProjectionHolder.INSTANCE.captureIntent != null);
        FloatingBallController controller = FloatingBallController.getInstance();
        assertTrue(controller.ballView.isShown());
        assertTrue(MainApp.getInstance().getSettings().screenshotEnabled);
        ACoreBallsInfo info = controller.lineView.info;
        // These are the cue ball's mean y and the line's far end, each checked within 1 px.
        assertEquals(160, info.cueY, 1);
        assertEquals(210, info.aimX, 1);
        assertTrue(controller.lineView.isShown());
        // Four floats make one segment, so with no switches chosen the guideline is a single line.
        assertEquals(4, controller.lineView.lines().length);
    }

    @Test
    public void withTheOverlayRefusedTheAppAsksForItAndStartsNothing() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        // Refusing here plays the part that AppLauncher.start plays when allowOverlay is false.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(activity.captureHandler);
        // No capture consent follows the refusal.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
