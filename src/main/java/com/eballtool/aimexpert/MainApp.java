package com.eballtool.aimexpert;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import app.config.CaptureSettings;
import app.config.RemoteConfigManager;
import app.floatball.FloatingBallController;
import app.overlay.GuidelineSettingsView;

public class MainApp extends Application {
    private static MainApp instance;
    public Handler mainHandler;
    private CaptureSettings settings;
    private final AppState appState = new AppState();

    public static MainApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        settings = new CaptureSettings();
        RemoteConfigManager.getInstance().fetchConfig();
    }

    /** Runs at once on the main thread, else posts to it. */
    public void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /** Always queues the task on the main thread, never runs it inline. */
    public void execute(Runnable task) {
        mainHandler.post(task);
    }

    public CaptureSettings getSettings() {
        return settings;
    }

    public AppState getAppState() {
        return appState;
    }

    /** Rebuilds the settings panel, if there is one, so it shows the remote flags now in force. */
    public void onRemoteConfigLoaded() {
        runOnMainThread(() -> {
            FloatingBallController controller = FloatingBallController.instance;
            if (controller == null || controller.settingsView == null) {
                return;
            }
            boolean shown = controller.settingsView.isShown();
            controller.settingsView.hide();
            controller.settingsView = new GuidelineSettingsView(this);
            if (shown) {
                controller.settingsView.show();
            }
        });
    }

    public static class AppState {
        public volatile boolean remoteConfigLoaded;

        public void setRemoteConfigLoaded(boolean remoteConfigLoaded) {
            this.remoteConfigLoaded = remoteConfigLoaded;
        }
    }
}
