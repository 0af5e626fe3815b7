/*
 * Feeds ball info to FloatingBallController and reads back the segments its LineView holds, four
 * floats (x1, y1, x2, y2) for each segment, on a 470 by 320 landscape screen. Premium is set in
 * setUp, so the premium-only switches chosen through the open panel stay on.
 */
package app.floatball.line;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import app.floatball.FloatingBallController;
import app.overlay.GuidelineSettingsView;

import com.eballtool.aimexpert.AppLauncher;
import com.eballtool.aimexpert.MainApp;
import com.eballtool.aimexpert.aexpert.mycore.ACoreBallsInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LineViewTest {
    /**
     * Cue ball at (100, 160) with radius 10, aiming at (200, 160): straight to the right.
     */
    private static final ACoreBallsInfo RIGHT = new ACoreBallsInfo(100, 160, 10, 200, 160);
    private FloatingBallController controller;

    @After
    public void tearDown() {
        AppLauncher.reset();
    }

    @Before
    public void setUp() {
        controller = FloatingBallController.getInstance();
        MainApp.getInstance().getSettings().premium = true;
    }

    private float[] draw(ACoreBallsInfo info) {
        controller.onBallsInfo(info);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.lineView.lines();
    }

    /** Turns the panel's switches on, premium set by this test; the aim line's turn tells the guideline. */
    private void choose(boolean lengthen, boolean bankShot, boolean threeLines) {
        controller.onBallClick(controller.ballView);
        GuidelineSettingsView panel = controller.settingsView;
        panel.threeLinesSwitch.setChecked(threeLines);
        panel.bankShotSwitch.setChecked(bankShot);
        panel.aimOpenSwitch.setChecked(lengthen);
    }

    @Test
    public void theGuidelineRunsFromTheCueBallToTheAimPointOrTheTableEdgeInTheChosenWidth() {
        assertArrayEquals(new float[] {100, 160, 200, 160}, draw(RIGHT), 0.01f);

        choose(true, false, false);
        controller.settingsView.normalRadio.performClick();
        // Lengthened, the line runs on at the same height to the right edge, x 470.
        assertArrayEquals(new float[] {100, 160, 470, 160}, draw(RIGHT), 0.01f);

        Bitmap screen = Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888);
        controller.lineView.draw(new Canvas(screen));
        assertEquals(Color.YELLOW, screen.getPixel(400, 160));
        assertEquals(4, controller.lineView.paint.getStrokeWidth(), 0);
    }

    @Test
    public void bankShotBouncesOffTheEdgeMetAndThreeLinesRunARadiusToEachSide() {
        choose(true, true, true);
        float side = (float) (10 / Math.sqrt(2));

        // The aim at (150, 150) from (100, 100) runs at 45 degrees and meets the bottom edge at
        // (320, 320). The bank shot reflects it up to the right edge at y 320 - 150 = 170. The two
        // side lines are shifted one radius across the line, which is 10 / sqrt(2), about 7.07, on
        // each axis.
        assertArrayEquals(new float[] {100, 100, 320, 320,
                100 - side, 100 + side, 320 - side, 320 + side,
                100 + side, 100 - side, 320 + side, 320 - side,
                320, 320, 470, 170}, draw(new ACoreBallsInfo(100, 100, 10, 150, 150)), 0.01f);
    }

    @Test
    public void withoutBallInfoNothingIsDrawn() {
        // With null info the segment array is empty, not null.
        assertEquals(0, draw(null).length);
    }
}
