package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services task listener, which no registry serves.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
