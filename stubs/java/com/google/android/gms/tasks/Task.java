// Stand-in for Google Play services' Task (com.google.android.gms.tasks.Task), as the remote
// config stand-in returns it: already complete when handed out, so a listener added runs at
// once on the calling thread.
package com.google.android.gms.tasks;

public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
