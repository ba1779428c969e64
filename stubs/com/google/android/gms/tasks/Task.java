// Stand-in for Play services' Task (com.google.android.gms.tasks.Task): the result of a piece of
// work, completed through its TaskCompletionSource; as in Play services, listeners run on the main
// thread: posted there once the task has completed.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    Task() {
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public T getResult() {
        // Gives null before completion or on failure; Play services throws instead.
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        } else {
            listeners.add(listener);
        }
        return this;
    }

    void finish(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
        this.complete = true;
        for (OnCompleteListener<T> listener : listeners) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        }
        listeners.clear();
    }
}
