package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services task, which no registry serves: the result of a finished piece of
 * work. It is complete when made, so a listener is called at once.
 */
public class Task<TResult> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // The listener runs at once on the calling thread, whereas the library posts it to the
        // main thread.
        listener.onComplete(this);
        return this;
    }
}
