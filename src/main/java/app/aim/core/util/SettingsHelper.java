package app.aim.core.util;

import com.eballtool.aimexpert.MainApp;
import com.eballtool.aimexpert.bill.HorizontalPremiumActivity;

public class SettingsHelper {
    public static void openVipPage() {
        HorizontalPremiumActivity.start(MainApp.getInstance());
    }
}
