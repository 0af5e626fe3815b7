/*
 * Checks that Clock$$CC.currentThreadTimeMillis$$dflt$$, given a null clock, reads SystemClock's
 * thread time.
 */
package com.google.android.gms.common.util;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClockCcTest {

    @Test
    public void givesThisThreadsRunningTime() {
        long before = Clock$$CC.currentThreadTimeMillis$$dflt$$(null);
        // Robolectric's sleep moves its clock on without waiting, so exactly 1500 ms more is
        // expected.
        SystemClock.sleep(1500);

        assertEquals(before + 1500, Clock$$CC.currentThreadTimeMillis$$dflt$$(null));
        assertEquals(SystemClock.currentThreadTimeMillis(), Clock$$CC.currentThreadTimeMillis$$dflt$$(null));
    }
}
