package com.eballtool.aimexpert;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.provider.Settings;

import app.aim.core.util.Logger;
import app.capture.GameCaptureHandler;
import app.floatball.FloatingBallController;
import app.game.core.projection.ProjectionHolder;

import com.eballtool.aimexpert.aexpert.mycore.ACore;
import com.eballtool.aimexpert.aexpert.mycore.ACoreBallsInfo;

/**
 * The launcher: asks for the overlay and screen-capture grants, then shows the floating ball and
 * starts the capture, whose frames go through the ball recognition to the controller.
 */
public class MainActivity extends Activity {
    public static final String TAG = "MainActivity";
    public static final int REQUEST_OVERLAY = 1;
    public static final int REQUEST_CAPTURE = 2;
    public GameCaptureHandler captureHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Settings.canDrawOverlays(this)) {
            requestCapture();
        } else {
            Logger.log(TAG, "asking for the overlay grant");
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY);
        }
    }

    private void requestCapture() {
        Logger.log(TAG, "asking for the screen-capture grant");
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OVERLAY) {
            if (Settings.canDrawOverlays(this)) {
                requestCapture();
            } else {
                Logger.log(TAG, "the overlay grant was refused");
            }
        } else if (requestCode == REQUEST_CAPTURE) {
            if (resultCode == RESULT_OK) {
                ProjectionHolder.INSTANCE.captureIntent = data;
            }
            FloatingBallController controller = FloatingBallController.getInstance();
            controller.show();
            HandlerThread thread = new HandlerThread("capture");
            thread.start();
            captureHandler = new GameCaptureHandler(thread.getLooper(), (bitmap, rowPadding) -> {
                ACoreBallsInfo info = ACore.detect(bitmap);
                MainApp.getInstance().mainHandler.post(() -> controller.onBallsInfo(info));
            });
            captureHandler.post(captureHandler::requestScreenCapture);
        }
    }
}
