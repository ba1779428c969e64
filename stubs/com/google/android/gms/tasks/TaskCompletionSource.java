// Stand-in for Play services' TaskCompletionSource (com.google.android.gms.tasks.TaskCompletionSource):
// the producer side of a Task, which completes it with a result or an exception.
package com.google.android.gms.tasks;

public class TaskCompletionSource<T> {
    private final Task<T> task = new Task<>();

    public Task<T> getTask() {
        return task;
    }

    public void setResult(T result) {
        // A second completion overwrites the first here; Play services throws.
        task.finish(result, null);
    }

    public void setException(Exception e) {
        task.finish(null, e);
    }
}
