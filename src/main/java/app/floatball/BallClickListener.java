package app.floatball;

import android.view.View;

class BallClickListener implements View.OnClickListener {
    private final FloatingBallController target;

    BallClickListener(FloatingBallController target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        target.onBallClick(view);
    }
}
