package app.aim.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.eballtool.aimexpert.MainApp;

/**
 * The real display's size and rotation, the screen's state, and the stored guideline choices.
 */
public class ScreenUtils {

    private static Display display(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        display(context).getRealMetrics(metrics);
        return metrics;
    }

    public static int getScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    public static int getRotation(Context context) {
        return display(context).getRotation();
    }

    public static boolean isLandscape() {
        return MainApp.getInstance().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isScreenOn() {
        return ((PowerManager) MainApp.getInstance().getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    public static boolean isAimOpen() {
        return ConfigStore.getBoolean("lengthen_trackline", false);
    }

    public static boolean isBankShot() {
        return ConfigStore.getBoolean("bank_shot", false);
    }

    public static boolean isThreeLines() {
        return ConfigStore.getBoolean("three_lines", false);
    }

    /** "thin", "normal" or "thick". */
    public static String getGuidelineStyle() {
        return ConfigStore.getString("guideline_style", "thin");
    }

    public static void setGuidelineStyle(String style) {
        ConfigStore.putString("guideline_style", style);
    }
}
