/*
 * Floating control button shown as its own window, pinned to the right edge and dragged only
 * vertically. Its vertical position is restored from the saved_location setting when the layout
 * params are built. Touch events then move it by changing params.y and calling the base refresh,
 * and its position is written back as screen fractions when the finger lifts. The icon reflects
 * the screenshot setting and the screen orientation.
 */
package app.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.aim.core.util.ConfigStore;
import app.aim.core.util.OverlayCompat;
import app.aim.core.util.ScreenUtils;

import com.eballtool.aimexpert.MainApp;
import com.eballtool.aimexpert.R;

/**
 * 悬浮按钮视图类，用于在屏幕上显示控制按钮
 * 支持上下拖动定位
 */
public class FloatingButton extends BaseOverlay {
    public ImageView icon;
    public boolean moved;
    public float deltaY;
    public int screenHeight;
    public float lastRawY;
    public float downY;
    public float touchSlop;
    /**
     * When false, touches go straight to the children, so the button cannot be dragged and its
     * position is not saved.
     */
    public boolean moveEnabled = true;

    public FloatingButton(@NonNull Context context) {
        super(context);
        View rootView = FloatingButton.inflate(context, R.layout.view_floating_button, this);
        icon = rootView.findViewById(R.id.float_icon);
        // Minimum finger travel before a gesture counts as a drag rather than a tap.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        screenHeight = ScreenUtils.getScreenHeight(getContext());
        refresh();
    }

    @Override
    public void initLayoutParams() {
        params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //焦点
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //不模态
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        //布局在整个屏幕内
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        //允许超出屏幕
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        //类型
        params.type = OverlayCompat.getWindowType();
        //像素格式
        params.format = PixelFormat.RGBA_8888;
        //右上角定位
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        // Computed here because this method runs from the base constructor, before the constructor
        // body sets screenHeight.
        screenHeight = ScreenUtils.getScreenHeight(getContext());
        String location = ConfigStore.getString("saved_location", "");
        // The stored value is two fractions joined by an underscore, and only the second one, the
        // vertical fraction, is read. For example, "0.0_0.5" on a screen 2000 px tall gives y =
        // 1000. Without a usable value the button starts two thirds down: 2 * 2000 / 3 = 1333 with
        // integer division.
        if (TextUtils.isEmpty(location) || !location.contains("_")) {
            params.y = 2 * screenHeight / 3;
        } else {
            params.y = (int) (Float.parseFloat(location.split("_")[1]) * screenHeight);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!moveEnabled)
            return super.dispatchTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                lastRawY = downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                deltaY = event.getRawY() - lastRawY;
                lastRawY = event.getRawY();
                // Only the move that crosses the slop and later moves shift the button. Earlier
                // deltas are dropped, so small jitter during a tap does not move it.
                if (!moved) {
                    //超过触摸阈值才视为拖动
                    if (Math.abs(event.getRawY() - downY) > touchSlop) {
                        moved = true;
                    }
                }
                if (moved) {
                    params.y += (int) deltaY;
                    // Clamped so the button stays on screen: with screenHeight 2000 and a view 150
                    // px tall, y stays within 0 to 1850.
                    if (params.y < 0) {
                        params.y = 0;
                    }
                    if (params.y > screenHeight - getHeight()) {
                        params.y = screenHeight - getHeight();
                    }
                    // Calls the base refresh rather than this class's override, which posts a
                    // different task.
                    super.refresh();
                }
                break;
            case MotionEvent.ACTION_UP:
                final Handler handler = new Handler();
                handler.postDelayed(new PositionSaveTask(this), 1000);
                // Stored as fractions of the screen size, so the saved position maps onto a
                // different screen height when read back.
                ConfigStore.putString("saved_location", params.x / (float) ScreenUtils.getScreenWidth(getContext()) + "_" + params.y / (float) screenHeight);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Keeps the last gesture's value after ACTION_UP until the next ACTION_DOWN or a call to
     * resetMoved.
     */
    public boolean isMoved() {
        return moved;
    }

    public void resetMoved() {
        moved = false;
    }

    public void updateIcon() {
        if (!MainApp.getInstance().getSettings().screenshotEnabled) {
            icon.setImageResource(R.drawable.ic_ball_disabled);
        } else {
            if (ScreenUtils.isLandscape()) {
                icon.setImageResource(R.drawable.ic_ball_landscape);
            } else {
                icon.setImageResource(R.drawable.ic_ball_portrait);
            }
        }
    }

    @Override
    public void refresh() {
        MainApp.getInstance().runOnMainThread(new ConfigListener(this));
    }

    public void setMoveEnable(boolean moveEnable) {
        this.moveEnabled = moveEnable;
    }
}
