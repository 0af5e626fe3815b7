package com.eballtool.aimexpert.aexpert.mycore;

import android.graphics.RectF;

/** The table's bounds in screen pixels. */
public class ACoreBlackFrame {
    public final RectF bounds;

    public ACoreBlackFrame(RectF bounds) {
        this.bounds = bounds;
    }
}
