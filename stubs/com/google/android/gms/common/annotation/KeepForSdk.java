package com.google.android.gms.common.annotation;

/**
 * Stand-in for the Play services annotation that keeps a member through shrinking. No registry
 * serves it.
 */
public @interface KeepForSdk {
}
