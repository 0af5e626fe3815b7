package device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IDisplayManager;
import android.hardware.display.VirtualDisplayConfig;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the phone's screen and the system's screen-capture service, which can't be had
 * here. It grants a projection token that answers the system's projection calls, and mirrors the
 * screen image it is given into the surface of each virtual display made from it, every
 * {@value #FRAME_MILLIS} ms, as the system does for a running game.
 */
public final class ScreenDevice {
    public static final int FRAME_MILLIS = 50;
    private static final Handler frames = new Handler(Looper.getMainLooper());
    private static volatile Bitmap screen;
    private static volatile Surface mirror;
    private static IMediaProjectionCallback projectionCallback;

    /** Puts the screen image on the screen and the system's display service in place. */
    public static void install(Bitmap screenImage) throws ReflectiveOperationException {
        screen = screenImage;
        mirror = null;
        DisplayManagerGlobal global = DisplayManagerGlobal.getInstance();
        Field field = DisplayManagerGlobal.class.getDeclaredField("mDm");
        field.setAccessible(true);
        IDisplayManager displays = (IDisplayManager) field.get(global);
        field.set(global, Proxy.newProxyInstance(IDisplayManager.class.getClassLoader(),
                new Class<?>[] {IDisplayManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("createVirtualDisplay") && args[0] instanceof VirtualDisplayConfig) {
                        mirror = ((VirtualDisplayConfig) args[0]).getSurface();
                    }
                    try {
                        return method.invoke(displays, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
        frames.removeCallbacksAndMessages(null);
        frames.post(ScreenDevice::drawFrame);
    }

    private static void drawFrame() {
        Surface surface = mirror;
        if (surface != null && surface.isValid()) {
            try {
                Canvas canvas = surface.lockHardwareCanvas();
                // The image is stretched to fill the surface whatever its aspect ratio, whereas
                // the system mirrors the actual display contents.
                canvas.drawBitmap(screen, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                surface.unlockCanvasAndPost(canvas);
            } catch (RuntimeException e) {
                mirror = null;
            }
        }
        frames.postDelayed(ScreenDevice::drawFrame, FRAME_MILLIS);
    }

    /** The Intent that the system's capture consent returns when the user allows it. */
    public static Intent captureGrant() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[] {IMediaProjection.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return token;
                        case "start":
                            projectionCallback = (IMediaProjectionCallback) args[0];
                            return null;
                        case "stop":
                            stopProjection();
                            return null;
                        default:
                            Class<?> type = method.getReturnType();
                            // Every other projection call answers true, 0 or null whatever its
                            // arguments, whereas the system's projection answers from its real
                            // state.
                            return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                    }
                });
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /** The user stops the capture: the system ends the projection and tells its app. */
    public static void stopProjection() throws Exception {
        mirror = null;
        IMediaProjectionCallback callback = projectionCallback;
        projectionCallback = null;
        if (callback != null) {
            callback.onStop();
        }
    }
}
