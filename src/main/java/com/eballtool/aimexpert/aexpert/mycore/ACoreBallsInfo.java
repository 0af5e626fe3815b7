package com.eballtool.aimexpert.aexpert.mycore;

/**
 * What the ball recognition found in a frame, in screen pixels: the cue ball and the aim point,
 * the far end of the game's own short guideline.
 */
public class ACoreBallsInfo {
    public final float cueX;
    public final float cueY;
    public final float cueRadius;
    public final float aimX;
    public final float aimY;

    public ACoreBallsInfo(float cueX, float cueY, float cueRadius, float aimX, float aimY) {
        this.cueX = cueX;
        this.cueY = cueY;
        this.cueRadius = cueRadius;
        this.aimX = aimX;
        this.aimY = aimY;
    }
}
