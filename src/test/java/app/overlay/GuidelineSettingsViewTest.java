/*
 * Clicks the guideline panel's widgets with and without premium, then checks what reaches
 * ConfigStore, ScreenUtils and the app settings, whether the panel stays open, and which activity
 * is started. Every test opens the panel through a ball click in setUp. nextStarted pops the
 * started intents one at a time and gives null when none is left.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.aim.core.util.ConfigStore;
import app.aim.core.util.ScreenUtils;
import app.config.CaptureSettings;
import app.floatball.FloatingBallController;

import com.eballtool.aimexpert.AppLauncher;
import com.eballtool.aimexpert.MainApp;
import com.eballtool.aimexpert.R;
import com.eballtool.aimexpert.bill.HorizontalPremiumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GuidelineSettingsViewTest {
    private FloatingBallController controller;
    private CaptureSettings settings;
    private GuidelineSettingsView panel;

    @After
    public void tearDown() {
        AppLauncher.reset();
    }

    @Before
    public void setUp() {
        settings = MainApp.getInstance().getSettings();
        controller = FloatingBallController.getInstance();
        openPanel();
    }

    private void openPanel() {
        controller.onBallClick(controller.ballView);
        shadowOf(Looper.getMainLooper()).idle();
        panel = controller.settingsView;
    }

    private Intent nextStarted() {
        return shadowOf(MainApp.getInstance()).getNextStartedActivity();
    }

    @Test
    public void premiumOnlyChoicesWithoutPremiumRevertCloseThePanelAndOpenThePremiumPage() {
        panel.bankShotSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.bankShotSwitch.isChecked());
        // The fallback here is true, so reading back false means false is what is stored for
        // bank_shot.
        assertFalse(ConfigStore.getBoolean("bank_shot", true));
        assertFalse(panel.isShown());
        Intent premiumPage = nextStarted();
        assertEquals(HorizontalPremiumActivity.class.getName(), premiumPage.getComponent().getClassName());

        // The refused choice closed the panel, so the panel is opened again before the next
        // choice.
        openPanel();
        panel.thickRadio.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The thick choice is refused too: the radio group falls back to thin, and the stored
        // style stays thin.
        assertTrue(panel.thinRadio.isChecked());
        assertEquals("thin", ScreenUtils.getGuidelineStyle());
        assertFalse(panel.isShown());
        assertEquals(HorizontalPremiumActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The page is built from the intent the panel sent, so it sees whatever that intent
        // carries; its first content child is the text checked next.
        HorizontalPremiumActivity page = Robolectric.buildActivity(HorizontalPremiumActivity.class, premiumPage).setup().get();
        TextView text = (TextView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().contains(MainApp.getInstance().getString(R.string.premium_description)));
        // Opening the page does not grant premium.
        assertFalse(settings.premium);
    }

    @Test
    public void withPremiumEachChoiceIsStored() {
        // Premium is set before the clicks, so none of the premium-only choices is reverted.
        settings.premium = true;
        panel.aimOpenSwitch.performClick();
        panel.bankShotSwitch.performClick();
        panel.threeLinesSwitch.performClick();
        panel.normalRadio.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ScreenUtils.isAimOpen());
        assertTrue(ScreenUtils.isBankShot() && settings.bankShot);
        assertTrue(ScreenUtils.isThreeLines() && settings.threeLines);
        assertEquals("normal", ScreenUtils.getGuidelineStyle());
        // The settings keep the style as a number, and normal is stored as 1.
        assertEquals(1, settings.guidelineStyle);
        assertTrue(controller.lineView.isShown());
        assertTrue(panel.isShown());
        assertNull(nextStarted());
    }

    @Test
    public void theVipButtonOpensThePremiumPageAndTheCloseImageClosesThePanel() {
        assertEquals(View.VISIBLE, panel.vipButton.getVisibility());
        panel.vipButton.performClick();
        assertEquals(HorizontalPremiumActivity.class.getName(), nextStarted().getComponent().getClassName());

        panel.findViewById(R.id.help_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShown());
    }

    @Test
    public void aRefreshSyncsTheWidgetsWithoutSideEffectsAndTheTipFollowsVip() {
        // These values are written straight to the stores while premium is false, where a click
        // would be reverted, so the checks below show that refresh only copies state into the
        // widgets.
        ConfigStore.putBoolean("bank_shot", true);
        ScreenUtils.setGuidelineStyle("thick");
        settings.vip = true;
        panel.refresh();

        assertTrue(panel.bankShotSwitch.isChecked());
        assertTrue(panel.thickRadio.isChecked() && !panel.thinRadio.isChecked());
        assertTrue(panel.isShown());
        assertNull(nextStarted());
        // With vip set, refresh hides the VIP button and shows the vip tip instead.
        assertEquals(View.GONE, panel.vipButton.getVisibility());
        // The tip resource holds HTML, so both sides are compared as the plain text that
        // Html.fromHtml gives.
        assertEquals(Html.fromHtml(MainApp.getInstance().getString(R.string.guideline_tip_vip)).toString(),
                panel.tipText.getText().toString());
    }
}
