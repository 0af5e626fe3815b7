/*
 * Static helper returning the calling thread's running time in milliseconds for a Clock.
 */
package com.google.android.gms.common.util;

import android.os.SystemClock;

import com.google.android.gms.common.annotation.KeepForSdk;

public class Clock$$CC {
    @KeepForSdk
    public static long currentThreadTimeMillis$$dflt$$(Clock clock) {
        // The clock argument is ignored, so every Clock gets this same thread-time value.
        return SystemClock.currentThreadTimeMillis();
    }
}
