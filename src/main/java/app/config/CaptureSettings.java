package app.config;

import app.aim.core.util.ConfigStore;
import app.aim.core.util.ScreenUtils;
import app.floatball.StateSource;

import java.util.Arrays;
import java.util.List;

/**
 * The app's one set of capture and guideline settings, read back from the stored choices at start.
 */
public class CaptureSettings extends StateSource {
    /** Guideline styles by index: 0 thin, 1 normal, 2 thick. */
    public static final List<String> STYLES = Arrays.asList("thin", "normal", "thick");
    public boolean premium;
    public boolean vip;
    public boolean lengthenTracklineAllowed;
    public boolean bankShot = ScreenUtils.isBankShot();
    public boolean threeLines = ScreenUtils.isThreeLines();
    public int guidelineStyle = Math.max(0, STYLES.indexOf(ScreenUtils.getGuidelineStyle().toLowerCase()));
    public volatile boolean screenshotEnabled;
    public boolean bubbleDisabled;
    public boolean bubbleState;
    public boolean bubbleBlocked;
    public int rotation;

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setBankShot(boolean bankShot) {
        this.bankShot = bankShot;
    }

    public void setThreeLines(boolean threeLines) {
        this.threeLines = threeLines;
    }

    public void setGuidelineStyle(int guidelineStyle) {
        this.guidelineStyle = guidelineStyle;
    }

    public void setScreenshotEnabled(boolean screenshotEnabled) {
        this.screenshotEnabled = screenshotEnabled;
        put("screenshotState", screenshotEnabled);
    }

    /** The choice itself is stored under "lengthen_trackline" by the settings panel. */
    public void setLengthenTrackline(boolean lengthen) {
        put("assistLineOpenState", lengthen);
    }

    public void save() {
        ConfigStore.putBoolean("bank_shot", bankShot);
        ConfigStore.putBoolean("three_lines", threeLines);
        ScreenUtils.setGuidelineStyle(STYLES.get(guidelineStyle));
    }
}
