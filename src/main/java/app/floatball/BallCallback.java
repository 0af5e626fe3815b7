package app.floatball;

import com.eballtool.aimexpert.aexpert.mycore.ACoreBallsInfo;

/** Takes what the ball recognition found in a frame. */
public interface BallCallback {
    void onBallsInfo(ACoreBallsInfo info);
}
