/*
 * Builds a full-screen overlay panel where the user switches guideline features on or off and
 * picks a guideline thickness. Each choice is written to the shared CaptureSettings object and,
 * for the switches, to ConfigStore. The constructor inflates the layout and seeds every widget
 * from stored state before attaching listeners, and refresh later resyncs the widgets from
 * ScreenUtils. Switch changes go through onCheckedChanged, and radio or VIP taps go through
 * onClick. When a non-premium user picks a locked option, both handlers undo the widget, detach
 * the panel, save settings and open the premium page.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.config.CaptureSettings;
import app.config.RemoteConfigManager;
import app.aim.core.util.Analytics;
import app.aim.core.util.ConfigStore;
import app.aim.core.util.DebugLogger;
import app.aim.core.util.Logger;
import app.aim.core.util.OverlayCompat;
import app.aim.core.util.ScreenUtils;
import app.aim.core.util.SettingsHelper;

import com.eballtool.aimexpert.MainApp;
import com.eballtool.aimexpert.R;
import com.eballtool.aimexpert.bill.HorizontalPremiumActivity;

public class GuidelineSettingsView extends BaseOverlay implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Application-wide settings from MainApp. They are read to seed the widgets and to gate locked
     * options by premium, and are written through their setters on each accepted change.
     */
    public CaptureSettings settings;
    public RadioButton thickRadio;
    public TextView tipText;
    public Switch aimOpenSwitch;
    public RadioButton thinRadio;
    public Button vipButton;
    public Switch bankShotSwitch;
    public Switch threeLinesSwitch;
    public RadioButton normalRadio;

    public GuidelineSettingsView(@NonNull Context context) {
        super(context);
        View rootView = FrameLayout.inflate(context, R.layout.view_guideline_settings, this);
        this.aimOpenSwitch = rootView.findViewById(R.id.aim_open_btn);
        this.bankShotSwitch = rootView.findViewById(R.id.bank_shot_btn);
        this.threeLinesSwitch = rootView.findViewById(R.id.three_lines_btn);
        this.tipText = findViewById(R.id.tip_text);
        // The radio ids map to styles as radioButton3 thin, radioButton2 normal and radioButton
        // thick, and onClick and setWidgetGuidelineStyle rely on this mapping.
        this.thinRadio = rootView.findViewById(R.id.radioButton3);
        this.normalRadio = rootView.findViewById(R.id.radioButton2);
        this.thickRadio = rootView.findViewById(R.id.radioButton);
        this.vipButton = rootView.findViewById(R.id.vip_button);
        this.settings = MainApp.getInstance().getSettings();

        // Clicks on the help image are handled by a HelpImageClickListener that is given this
        // view.
        rootView.findViewById(R.id.help_image).setOnClickListener(new HelpImageClickListener(this));
        // The aim switch is seeded from ScreenUtils, while the bank shot switch below comes from
        // settings; refresh reads all three switches from ScreenUtils.
        boolean aimOpen = ScreenUtils.isAimOpen();
        if (aimOpen) {
            this.aimOpenSwitch.setChecked(true);
        } else {
            this.aimOpenSwitch.setChecked(false);
        }
        // The listener is attached only after setChecked, so seeding the initial state does not
        // run onCheckedChanged and write to storage.
        this.aimOpenSwitch.setOnCheckedChangeListener(this);
        boolean bankShot = settings.bankShot;
        if (bankShot) {
            this.bankShotSwitch.setChecked(true);
        } else {
            this.bankShotSwitch.setChecked(false);
        }
        this.bankShotSwitch.setOnCheckedChangeListener(this);
        boolean threeLinesEnabled = RemoteConfigManager.getInstance().isNew3LineEnabled();
        if (!threeLinesEnabled) {
            // The three-lines option is turned off remotely: hide it and reset the stored value
            rootView.findViewById(R.id.three_lines_tip_text).setVisibility(View.GONE);
            this.threeLinesSwitch.setChecked(false);
            this.settings.threeLines = false;
            ConfigStore.putBoolean("three_lines", false);
        } else {
            this.threeLinesSwitch.setVisibility(View.VISIBLE);
            boolean isThreeLines = settings.threeLines;
            if (isThreeLines) {
                this.threeLinesSwitch.setChecked(true);
            } else {
                this.threeLinesSwitch.setChecked(false);
            }
        }
        this.threeLinesSwitch.setOnCheckedChangeListener(this);
        // Stored style code 2 is thick and 1 is normal, and any other value, such as 0 or 5, falls
        // to thin; exactly one radio ends up checked.
        int guidelineStyle = settings.guidelineStyle;
        if (guidelineStyle == 2) {
            this.thinRadio.setChecked(false);
            this.normalRadio.setChecked(false);
            this.thickRadio.setChecked(true);
        } else {
            if (guidelineStyle == 1) {
                this.thinRadio.setChecked(false);
                this.normalRadio.setChecked(true);
            } else {
                this.thinRadio.setChecked(true);
                this.normalRadio.setChecked(false);
            }
            this.thickRadio.setChecked(false);
        }
        this.thinRadio.setOnClickListener(this);
        this.normalRadio.setOnClickListener(this);
        this.thickRadio.setOnClickListener(this);
        this.vipButton.setOnClickListener(this);
        // Runs last so the tip and VIP button match the vip flag once the widgets are seeded.
        updateTip();
    }

    /**
     * Reached only from the lock paths in onCheckedChanged and onClick, after the panel has been
     * detached.
     */
    private void showPremiumPage() {
        DebugLogger.log("Need to be a vip!!");
        HorizontalPremiumActivity.start(getContext());
    }

    private void updateTip() {
        // The tip follows settings.vip, not settings.premium, which is the flag that gates the
        // options themselves.
        boolean vip = this.settings.vip;
        if (vip) {
            this.tipText.setText(Html.fromHtml(MainApp.getInstance().getString(R.string.guideline_tip_vip)));
            this.tipText.setTextColor(Color.parseColor("#FF808080"));
            this.vipButton.setVisibility(View.GONE);
        } else {
            this.tipText.setText(R.string.guideline_tip);
            this.tipText.setTextColor(Color.parseColor("#FFC00000"));
            // For a non-vip user the VIP button is shown only when the remote flag allows it; when
            // the flag is off, its visibility is not changed here.
            boolean showVipButton = RemoteConfigManager.getInstance().isVipButtonEnabled();
            if (showVipButton) {
                this.vipButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initLayoutParams() {
        this.params = new WindowManager.LayoutParams();
        // The panel covers the whole screen.
        this.params.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The panel takes no key input. The layout flags let it extend over the system bars.
        this.params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // The window type comes from OverlayCompat, and FLAG_NOT_TOUCH_MODAL above lets touches
        // outside this window reach the windows behind it.
        this.params.type = OverlayCompat.getWindowType();
        // RGBA_8888 gives the window an alpha channel, so transparent parts of the layout show
        // what lies beneath.
        this.params.format = PixelFormat.RGBA_8888;
        this.params.gravity = Gravity.CENTER;
    }

    /**
     * Removes the panel from the window without calling settings.save().
     */
    public void onCloseClick(View view) {
        detachView();
    }

    @Override
    public void refresh() {
        // Each switch has its listener removed before setChecked and restored after, so syncing
        // from ScreenUtils does not run onCheckedChanged, which could write storage or open the
        // premium page. setChecked is also skipped when the state already matches.
        this.aimOpenSwitch.setOnCheckedChangeListener(null);
        if (ScreenUtils.isAimOpen()) {
            if (!this.aimOpenSwitch.isChecked()) {
                this.aimOpenSwitch.setChecked(true);
            }
        } else {
            if (this.aimOpenSwitch.isChecked()) {
                this.aimOpenSwitch.setChecked(false);
            }
        }
        this.aimOpenSwitch.setOnCheckedChangeListener(this);
        this.bankShotSwitch.setOnCheckedChangeListener(null);
        if (ScreenUtils.isBankShot()) {
            if (!this.bankShotSwitch.isChecked()) {
                this.bankShotSwitch.setChecked(true);
            }
        } else {
            if (this.bankShotSwitch.isChecked()) {
                this.bankShotSwitch.setChecked(false);
            }
        }
        this.bankShotSwitch.setOnCheckedChangeListener(this);
        this.threeLinesSwitch.setOnCheckedChangeListener(null);
        if (ScreenUtils.isThreeLines()) {
            if (!this.threeLinesSwitch.isChecked()) {
                this.threeLinesSwitch.setChecked(true);
            }
        } else {
            if (this.threeLinesSwitch.isChecked()) {
                this.threeLinesSwitch.setChecked(false);
            }
        }
        this.threeLinesSwitch.setOnCheckedChangeListener(this);
        // Here ScreenUtils gives the style as a name, which setWidgetGuidelineStyle matches,
        // whereas the constructor used the int code.
        setWidgetGuidelineStyle(ScreenUtils.getGuidelineStyle());
        updateTip();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each branch either stores the new state and returns, or, for a locked option, falls
        // through with revertedSwitch set to the switch it turned back off. For example, when a
        // non-premium user turns bank shot on, the switch is set back to false with its listener
        // removed, and the shared tail then reattaches the listener and opens the premium page.
        int id = compoundButton.getId();
        Switch revertedSwitch;
        if (id == R.id.aim_open_btn) {
            Logger.debug("ae_setting", "aim open state:" + isChecked);
            // This event is logged on every aim switch change, on or off, and the off path adds a
            // second event.
            Analytics.getInstance().logEvent("settings_dialog_lengthen_trackline_button_click", null);
            if (!isChecked) {
                // Turning a switch off never needs premium, and this holds in all three branches.
                ConfigStore.putBoolean("lengthen_trackline", false);
                Analytics.getInstance().logEvent("settings_dialog_button_click", null);
                this.settings.setLengthenTrackline(false);
                return;
            }
            // The aim switch unlocks with either premium or lengthenTracklineAllowed, while bank
            // shot and three lines need premium alone.
            if (!this.settings.premium && !this.settings.lengthenTracklineAllowed) {
                // The listener is removed first, so setChecked(false) does not call back into this
                // method and take the turn-off path.
                this.aimOpenSwitch.setOnCheckedChangeListener(null);
                this.aimOpenSwitch.setChecked(false);
                revertedSwitch = this.aimOpenSwitch;
            } else {
                ConfigStore.putBoolean("lengthen_trackline", true);
                Bundle bundle = new Bundle();
                bundle.putString("switch", "on");
                Analytics.getInstance().logEvent("settings_dialog_lengthen_trackline_status", bundle);
                this.settings.setLengthenTrackline(true);
                return;
            }
        } else if (id == R.id.bank_shot_btn) {
            if (!isChecked) {
                ConfigStore.putBoolean("bank_shot", false);
                this.settings.setBankShot(false);
                return;
            }
            if (this.settings.premium) {
                ConfigStore.putBoolean("bank_shot", true);
                this.settings.setBankShot(true);
                return;
            }
            this.bankShotSwitch.setOnCheckedChangeListener(null);
            this.bankShotSwitch.setChecked(false);
            revertedSwitch = this.bankShotSwitch;
        } else if (id == R.id.three_lines_btn) {
            if (!isChecked) {
                ConfigStore.putBoolean("three_lines", false);
                this.settings.setThreeLines(false);
                return;
            }
            if (this.settings.premium) {
                ConfigStore.putBoolean("three_lines", true);
                this.settings.setThreeLines(true);
                return;
            }
            this.threeLinesSwitch.setOnCheckedChangeListener(null);
            this.threeLinesSwitch.setChecked(false);
            revertedSwitch = this.threeLinesSwitch;
        } else {
            // Events from any other compound button are ignored.
            return;
        }
        // A locked feature was switched on: undo it and send the user to the premium page
        revertedSwitch.setOnCheckedChangeListener(this);
        // The panel is detached before the premium page opens, and settings are saved between the
        // two steps.
        detachView();
        this.settings.save();
        showPremiumPage();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The VIP button opens its page through SettingsHelper, unlike the lock paths, which use
        // HorizontalPremiumActivity.
        if (id == R.id.vip_button) {
            SettingsHelper.openVipPage();
            return;
        }
        switch (id) {
            case R.id.radioButton:
                if (this.settings.premium) {
                    // Applies the style in three places: the radio group, ScreenUtils by name and
                    // settings by code, here 2 for thick.
                    setWidgetGuidelineStyle("thick");
                    ScreenUtils.setGuidelineStyle("thick");
                    this.settings.setGuidelineStyle(2);
                    return;
                }
                break;
            case R.id.radioButton2:
                if (this.settings.premium) {
                    setWidgetGuidelineStyle("normal");
                    ScreenUtils.setGuidelineStyle("normal");
                    this.settings.setGuidelineStyle(1);
                    return;
                }
                break;
            // Thin is the only style open to every user, and it is stored as code 0.
            case R.id.radioButton3:
                setWidgetGuidelineStyle("thin");
                ScreenUtils.setGuidelineStyle("thin");
                this.settings.setGuidelineStyle(0);
                return;
            default:
                return;
        }
        // Thicker styles need premium: fall back to the thin style in the widget
        setWidgetGuidelineStyle("thin");
        detachView();
        this.settings.save();
        showPremiumPage();
    }

    public void setWidgetGuidelineStyle(String str) {
        // Compares without case, so THICK and Thick both match, and any other text selects thin;
        // str must not be null, since equalsIgnoreCase is called on it.
        if (str.equalsIgnoreCase("thick")) {
            this.thinRadio.setChecked(false);
            this.normalRadio.setChecked(false);
            this.thickRadio.setChecked(true);
        } else {
            if (str.equalsIgnoreCase("normal")) {
                this.thinRadio.setChecked(false);
                this.normalRadio.setChecked(true);
            } else {
                this.thinRadio.setChecked(true);
                this.normalRadio.setChecked(false);
            }
            this.thickRadio.setChecked(false);
        }
    }
}
