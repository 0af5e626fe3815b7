package app.floatball.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.WindowManager;

import app.aim.core.util.OverlayCompat;
import app.aim.core.util.ScreenUtils;
import app.config.CaptureSettings;
import app.config.RemoteConfigManager;
import app.overlay.BaseOverlay;

import com.eballtool.aimexpert.MainApp;
import com.eballtool.aimexpert.aexpert.mycore.ACoreBallsInfo;
import com.eballtool.aimexpert.aexpert.mycore.ACoreBlackFrame;

import java.util.Arrays;

/**
 * Full-screen overlay, open to touches, that draws the guideline of the last frame's ball info.
 */
public class LineView extends BaseOverlay {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ACoreBallsInfo info;
    public ACoreBlackFrame frame;
    public boolean draw3lines;

    public LineView(Context context) {
        super(context);
        setWillNotDraw(false);
        paint.setColor(Color.YELLOW);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void initLayoutParams() {
        params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.type = OverlayCompat.getWindowType();
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP | Gravity.LEFT;
    }

    public void drawBalls(ACoreBallsInfo info, ACoreBlackFrame frame) {
        this.info = info;
        this.frame = frame;
        postInvalidate();
    }

    public void setDraw3lines(boolean draw3lines) {
        this.draw3lines = draw3lines;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CaptureSettings settings = MainApp.getInstance().getSettings();
        paint.setStrokeWidth(RemoteConfigManager.getInstance().getLong("line_width") * (settings.guidelineStyle + 1));
        canvas.drawLines(lines(), paint);
    }

    /**
     * The guideline's segments, four coordinates each as Canvas.drawLines takes them: from the cue
     * ball through the aim point, on to the table's edge when lengthened or banked, two lines a
     * ball's radius to each side with three lines, and the bounce off the edge with bank shot.
     */
    public float[] lines() {
        ACoreBallsInfo info = this.info;
        float length = info == null ? 0 : (float) Math.hypot(info.aimX - info.cueX, info.aimY - info.cueY);
        if (length == 0) {
            return new float[0];
        }
        float ux = (info.aimX - info.cueX) / length;
        float uy = (info.aimY - info.cueY) / length;
        RectF table = frame != null ? frame.bounds : new RectF(0, 0, getWidth(), getHeight());
        boolean bankShot = MainApp.getInstance().getSettings().bankShot;
        float toSide = edgeDistance(info.cueX, table.left, table.right, ux);
        float toEnd = edgeDistance(info.cueY, table.top, table.bottom, uy);
        float toEdge = Math.max(0, Math.min(toSide, toEnd));
        float reach = ScreenUtils.isAimOpen() || bankShot ? toEdge : length;
        float endX = info.cueX + ux * reach;
        float endY = info.cueY + uy * reach;
        float[] lines = new float[16];
        int n = put(lines, 0, info.cueX, info.cueY, endX, endY);
        if (draw3lines) {
            float ox = -uy * info.cueRadius;
            float oy = ux * info.cueRadius;
            n = put(lines, n, info.cueX + ox, info.cueY + oy, endX + ox, endY + oy);
            n = put(lines, n, info.cueX - ox, info.cueY - oy, endX - ox, endY - oy);
        }
        if (bankShot) {
            // The edge met first turns the matching direction around.
            float bx = toSide < toEnd ? -ux : ux;
            float by = toSide < toEnd ? uy : -uy;
            float next = Math.max(0, Math.min(edgeDistance(endX, table.left, table.right, bx),
                    edgeDistance(endY, table.top, table.bottom, by)));
            n = put(lines, n, endX, endY, endX + bx * next, endY + by * next);
        }
        return Arrays.copyOf(lines, n);
    }

    private static float edgeDistance(float position, float low, float high, float direction) {
        if (direction > 0) {
            return (high - position) / direction;
        }
        return direction < 0 ? (low - position) / direction : Float.POSITIVE_INFINITY;
    }

    private static int put(float[] lines, int n, float x1, float y1, float x2, float y2) {
        lines[n] = x1;
        lines[n + 1] = y1;
        lines[n + 2] = x2;
        lines[n + 3] = y2;
        return n + 4;
    }
}
