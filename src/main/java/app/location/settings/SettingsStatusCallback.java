package app.location.settings;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import locationservice.StatusCallbackStub;
import locationservice.StatusResult;
import com.google.android.gms.tasks.TaskCompletionSource;

// Receives the result from the location service and forwards it onto a task.
// The callback interprets each result status into the task outcome:
//   success     -> the task completes with Boolean.TRUE
//   failure     -> the task fails with the exception built from the status
//   null status -> the task fails with an exception carrying status code 8
final class SettingsStatusCallback extends StatusCallbackStub {
    // Task source bound to the awaiting task in the caller.
    private final TaskCompletionSource callback;

    SettingsStatusCallback(LocationApiClient client, TaskCompletionSource callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void onResult(StatusResult result) {
        Status status = result.getStatus();
        // A missing status fails the task with code 8, so a null status still ends the task.
        if (status == null) {
            callback.setException(new ApiException(new Status(8, "Got null status from location service")));
            return;
        }
        // Only status code 0 counts as success; every other code fails the task through the status
        // translation below.
        if (status.getStatusCode() == 0) {
            callback.setResult(Boolean.TRUE);
            return;
        }
        // Translates the status into the exception for the task failure.
        callback.setException(ApiExceptionUtil.fromStatus(status));
    }
}
