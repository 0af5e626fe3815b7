/*
 * Drives the floating ball with raw touch events and ball-info calls on a landscape screen 320
 * pixels high, and checks where the ball sits, when the settings panel opens and how the bubble
 * behaves. After each step the main looper runs a second ahead, so delayed main-thread work has
 * happened before the checks.
 */
package app.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.overlay.FloatingButton;

import com.eballtool.aimexpert.AppLauncher;
import com.eballtool.aimexpert.MainApp;
import com.eballtool.aimexpert.aexpert.mycore.ACoreBallsInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class FloatingBallControllerTest {
    private FloatingBallController controller;
    private FloatingButton ball;

    @After
    public void tearDown() {
        AppLauncher.reset();
    }

    @Before
    public void setUp() {
        controller = FloatingBallController.getInstance();
        controller.show();
        idle();
        ball = controller.ballView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void touch(int action, float y) {
        // Every event has x 10 and down time 0, and only y and the action vary, so all of the
        // ball's moves are vertical.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @Test
    public void theBallShowsTwoThirdsDownAndADragMovesItClampedAndIsKeptForTheNextStart() {
        assertTrue(ball.isShown());
        // Two thirds of the 320 px height: 2 * 320 / 3 = 213.
        assertEquals(2 * 320 / 3, ball.params.y);

        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 70);
        // The finger moved from y 100 to y 70, so the ball moves up 30, from 213 to 183.
        assertEquals(2 * 320 / 3 - 30, ball.params.y);
        touch(MotionEvent.ACTION_MOVE, -1000);
        assertEquals(0, ball.params.y);
        touch(MotionEvent.ACTION_MOVE, 2000);
        // The bottom limit is 320 minus the ball's height, so the whole ball stays on screen, just
        // as 0 is the top limit.
        assertEquals(320 - ball.getHeight(), ball.params.y);
        touch(MotionEvent.ACTION_UP, 2000);
        idle();

        assertFalse(controller.settingsView != null && controller.settingsView.isShown());
        // A new FloatingButton starts where the drag left the last one, so the position was saved
        // when the drag ended; the delta of 1 allows for rounding.
        assertEquals(320 - ball.getHeight(), new FloatingButton(MainApp.getInstance()).params.y, 1);
    }

    @Test
    public void aTapThatIsNoDragOpensTheSettingsPanel() {
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_UP, 10);
        idle();

        assertTrue(controller.settingsView.isShown());
    }

    @Test
    public void theBubbleShowsOnTheFirstBallInfoAndItsTapOpensThePanel() {
        ACoreBallsInfo info = new ACoreBallsInfo(100, 160, 10, 200, 160);
        controller.onBallsInfo(info);
        idle();
        assertTrue(controller.bubbleView.isShown());

        ((ViewGroup) controller.bubbleView.getChildAt(0)).getChildAt(1).performClick();
        idle();
        assertFalse(controller.bubbleView.isShown());
        // The bubble's second inner child only dismisses the bubble, and no panel is created.
        assertTrue(controller.settingsView == null);

        controller.bubbleView.show();
        controller.bubbleView.performClick();
        idle();
        assertFalse(controller.bubbleView.isShown());
        assertTrue(controller.settingsView.isShown());
    }
}
