package app.game.core.projection;

import android.content.Intent;

/** Keeps the screen-capture grant that the user gave at start. */
public enum ProjectionHolder {
    INSTANCE;

    public volatile Intent captureIntent;
}
