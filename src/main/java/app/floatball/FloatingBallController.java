package app.floatball;

import android.view.View;

import app.config.CaptureSettings;
import app.floatball.line.LineView;
import app.overlay.BubbleView;
import app.overlay.FloatingButton;
import app.overlay.GuidelineSettingsView;
import app.aim.core.util.Analytics;
import app.aim.core.util.ConfigStore;
import app.aim.core.util.ScreenUtils;

import com.eballtool.aimexpert.MainApp;
import com.eballtool.aimexpert.aexpert.mycore.ACoreBallsInfo;
import com.eballtool.aimexpert.aexpert.mycore.ACoreBlackFrame;

import java.util.concurrent.atomic.AtomicBoolean;

public class FloatingBallController implements BallCallback, StateSource.StateListener {
    /**
     * Volatile is what makes the double-checked locking in getInstance work, so another thread
     * never sees a partly built controller.
     */
    public static volatile FloatingBallController instance;
    public FloatingButton ballView;
    public BubbleView bubbleView;
    public LineView lineView;
    public CaptureSettings config;
    public GuidelineSettingsView settingsView;
    public long lastBubbleTime = 0L;
    public boolean lastSavedState = true;
    public ACoreBlackFrame blackFrame;
    public AtomicBoolean pendingFlag = new AtomicBoolean(false);

    public static FloatingBallController getInstance() {
        // Double-checked lazy initialisation
        if (instance == null) {
            synchronized (FloatingBallController.class) {
                if (instance == null) {
                    instance = new FloatingBallController();
                }
            }
        }
        return instance;
    }

    public FloatingBallController() {
        // Defaults to -1 when nothing is stored, so the three-minute check in onBallsInfo passes
        // on first use; the field's 0 initialiser is always overwritten.
        this.lastBubbleTime = ConfigStore.getLong("time_last_bubble", -1L);
        this.ballView = new FloatingButton(MainApp.getInstance());
        this.bubbleView = new BubbleView(MainApp.getInstance());
        this.lineView = new LineView(MainApp.getInstance());
        this.config = MainApp.getInstance().getSettings();
        this.config.addListener(this);
        this.ballView.setOnClickListener(new BallClickListener(this));
        this.bubbleView.setBallIntroListener(new BubbleView.BubbleListener() {
            @Override
            public void onClose() {
                Analytics.getInstance().logEvent("floating_ball_bubble_close", null);
                // Closing restarts the three-minute bubble window and lets the ball be dragged
                // again.
                FloatingBallController.this.lastBubbleTime = System.currentTimeMillis();
                FloatingBallController.this.ballView.setMoveEnable(true);
            }

            @Override
            public void onClick() {
                Analytics.getInstance().logEvent("floating_ball_bubble_click", null);
                FloatingBallController.this.lastBubbleTime = System.currentTimeMillis();
                if (FloatingBallController.this.settingsView == null) {
                    FloatingBallController.this.settingsView = new GuidelineSettingsView(MainApp.getInstance());
                }
                FloatingBallController.this.settingsView.show();
                FloatingBallController.this.ballView.setMoveEnable(true);
            }
        });
    }

    public void show() {
        Analytics.getInstance().logEvent("floating_ball_show", null);
        this.ballView.show();
    }

    public void onBallClick(View view) {
        // A drag that ends on the ball is not treated as a click.
        if (this.ballView.isMoved()) {
            return;
        }
        Analytics.getInstance().logEvent("floating_ball_click", null);
        if (this.bubbleView.isShown()) {
            this.bubbleView.hide();
            this.ballView.setMoveEnable(true);
        }
        Analytics.getInstance().logEvent("settings_dialog_show", null);
        if (this.settingsView == null) {
            this.settingsView = new GuidelineSettingsView(MainApp.getInstance());
        }
        this.settingsView.show();
    }

    @Override
    public void onSettingChanged(StateSource state, String key, Object value) {
        // Only these two keys change what is drawn; any other setting is ignored. A null key
        // throws here.
        if (!key.equals("assistLineOpenState") && !key.equals("screenshotState")) {
            return;
        }
        boolean screenOn = ScreenUtils.isScreenOn();
        if (screenOn) {
            if (this.lineView != null) {
                // The line view is only touched on the main thread
                Thread thread = Thread.currentThread();
                Thread mainThread = MainApp.getInstance().mainHandler.getLooper().getThread();
                if (thread != mainThread) {
                    MainApp.getInstance().runOnMainThread(new ShowTask(this));
                } else {
                    this.lineView.show();
                    this.lineView.drawBalls(null, null);
                    this.lineView.setDraw3lines(this.config.threeLines);
                }
            }
            this.ballView.refresh();
            if (this.settingsView != null) {
                MainApp.getInstance().execute(new LineRefreshTask(this));
            }
        } else {
            if (this.lineView != null) {
                if (this.lineView.isShown()) {
                    Thread thread = Thread.currentThread();
                    Thread mainThread = MainApp.getInstance().mainHandler.getLooper().getThread();
                    if (thread != mainThread) {
                        MainApp.getInstance().runOnMainThread(new ThreadHideTask(this));
                    } else {
                        this.lineView.hide();
                    }
                }
                // Applied even while hidden, so the next show uses the current threeLines value.
                this.lineView.setDraw3lines(this.config.threeLines);
            }
            this.ballView.refresh();
            if (this.settingsView != null) {
                // The settings view refresh runs through the executor, never inline, and only once
                // that view exists.
                MainApp.getInstance().execute(new HideTask(this));
            }
        }
    }

    public void onBallsInfo(ACoreBallsInfo info) {
        if (!this.config.bubbleDisabled && !this.config.bubbleState) {
            // The bubble is offered at most once every three minutes
            if (System.currentTimeMillis() - this.lastBubbleTime > 180000L) {
                // The timestamp moves before the other checks, so a check blocked by an open
                // settings view or a shown bubble still uses up the window.
                this.lastBubbleTime = System.currentTimeMillis();
                if (this.settingsView == null || !this.settingsView.isShown()) {
                    if (!this.bubbleView.isShown() && !this.config.bubbleBlocked) {
                        // Inside this branch bubbleState is false, so the bubble shows only while
                        // lastSavedState is true, as it starts; showing it records false, so the
                        // bubble shows once a run.
                        if (this.lastSavedState != this.config.bubbleState) {
                            this.bubbleView.show();
                            this.lastSavedState = this.config.bubbleState;
                        }
                    }
                }
            }
        }
        // Ball data is drawn only while the screen is on; otherwise the frame is dropped.
        boolean screenOn = ScreenUtils.isScreenOn();
        if (screenOn) {
            this.lineView.show();
            this.lineView.drawBalls(info, this.blackFrame);
        }
    }

    public void showLines() {
        this.lineView.show();
        this.lineView.drawBalls(null, null);
        this.lineView.setDraw3lines(this.config.threeLines);
    }

    /**
     * Requires settingsView to be non-null; callers create it or check it first.
     */
    public void refreshSettingsView() {
        this.settingsView.refresh();
    }

    public void hideLines() {
        this.lineView.hide();
    }

    public void reloadSettingsView() {
        this.settingsView.refresh();
    }

    /**
     * Each view is null-checked and hidden only if shown, so calling this more than once is
     * harmless.
     */
    public void hideAll() {
        if (this.ballView != null && this.ballView.isShown()) {
            this.ballView.hide();
        }
        if (this.bubbleView != null && this.bubbleView.isShown()) {
            this.bubbleView.hide();
        }
        if (this.lineView != null && this.lineView.isShown()) {
            this.lineView.hide();
        }
        if (this.settingsView != null && this.settingsView.isShown()) {
            this.settingsView.hide();
        }
    }

    @Override
    public String getKey() {
        return "BBallGame";
    }
}
