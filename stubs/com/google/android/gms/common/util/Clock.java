package com.google.android.gms.common.util;

/**
 * Stand-in for the Play services clock type that Clock$$CC takes. No registry serves it, and no
 * caller uses its members.
 */
public interface Clock {
}
