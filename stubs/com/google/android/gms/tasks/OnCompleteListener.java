// Stand-in for Play services' OnCompleteListener (com.google.android.gms.tasks.OnCompleteListener):
// called with the task once it has completed.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
