package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.aim.core.util.OverlayCompat;

import com.eballtool.aimexpert.R;

/**
 * The intro bubble beside the floating ball: tapping it or its close button hides it.
 */
public class BubbleView extends BaseOverlay {
    public BubbleListener listener;

    public BubbleView(Context context) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setBackgroundColor(Color.WHITE);
        TextView text = new TextView(context);
        text.setText(R.string.bubble_intro);
        text.setTextColor(Color.BLACK);
        box.addView(text);
        Button close = new Button(context);
        close.setText(R.string.bubble_close);
        close.setOnClickListener(view -> {
            hide();
            listener.onClose();
        });
        box.addView(close);
        addView(box);
        setOnClickListener(view -> {
            hide();
            listener.onClick();
        });
    }

    @Override
    public void initLayoutParams() {
        params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.type = OverlayCompat.getWindowType();
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
    }

    public void setBallIntroListener(BubbleListener listener) {
        this.listener = listener;
    }

    public interface BubbleListener {
        void onClose();

        void onClick();
    }
}
