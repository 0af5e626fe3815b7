/*
 * Base for views shown as standalone windows: each subclass fills params with its own
 * WindowManager.LayoutParams, and the add, update and remove helpers pass this view and those
 * params to the OverlayManager singleton. show, hide and refresh only post tasks through
 * MainApp.runOnMainThread, so their effect happens later on the main thread.
 */
package app.overlay;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.eballtool.aimexpert.MainApp;

public abstract class BaseOverlay extends FrameLayout {
    public WindowManager.LayoutParams params = null;

    public BaseOverlay(@NonNull Context context) {
        super(context);
        // This call runs before the subclass's field initializers and constructor body, so an
        // override may rely only on the context.
        initLayoutParams();
    }

    public abstract void initLayoutParams();

    public void removeAttachedView() {
        OverlayManager.getInstance(MainApp.getInstance()).removeView(this);
    }

    public void detachView() {
        OverlayManager.getInstance(MainApp.getInstance()).removeView(this);
    }

    public void addViewWithParams() {
        OverlayManager.getInstance(MainApp.getInstance()).addView(this, params);
    }

    public void updateViewParams() {
        OverlayManager.getInstance(MainApp.getInstance()).updateViewLayout(this, params);
    }

    public void show() {
        MainApp.getInstance().runOnMainThread(new AttachListener(this));
    }

    public void hide() {
        if (getParent() != null) {
            MainApp.getInstance().runOnMainThread(new AttachCheckTask(this));
        }
        if (params != null) {
            MainApp.getInstance().runOnMainThread(new RemoveViewTask(this));
        }
    }

    public void refresh() {
        MainApp.getInstance().runOnMainThread(new DetachListener(this));
    }
}
