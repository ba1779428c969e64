package app.location.settings;

import com.google.android.gms.tasks.TaskCompletionSource;

import locationservice.StatusCallback;

/**
 * Location API client: builds, for each settings call, the status callback that ends the call's
 * task.
 */
final class LocationApiClient {

    StatusCallback createCallback(TaskCompletionSource taskSource) {
        // Each call gets a new callback, so each one ends only its own task.
        return new SettingsStatusCallback(this, taskSource);
    }
}
