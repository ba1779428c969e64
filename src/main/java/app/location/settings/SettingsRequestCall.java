package app.location.settings;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.UnregisterListenerMethod;

import com.google.android.gms.common.api.Api;
import locationservice.LocationServiceClient;
import locationservice.StatusCallback;
import com.google.android.gms.tasks.TaskCompletionSource;

// Task call that hands the listener key and a status callback to the location service.
// The caller supplies the client (which creates the callback)
// and the task source to fulfil.
final class SettingsRequestCall extends UnregisterListenerMethod {
    /**
     * Client that builds the status callback for each call from its task source.
     */
    private final LocationApiClient client;

    SettingsRequestCall(LocationApiClient client, ListenerHolder.ListenerKey callerAttributes) {
        super(callerAttributes);
        this.client = client;
    }

    // Forward the request to the location service; the result flows back
    // to the task through the callback.
    // Any RuntimeException raised by the service call fails the task
    // instead of propagating.
    @Override
    protected final void unregisterListener(Api.AnyClient request, TaskCompletionSource taskSource) throws RemoteException {
        LocationServiceClient service = (LocationServiceClient) request;
        // The callback is built from this call's task source; the service reports back through it,
        // not through a return value.
        StatusCallback listener = client.createCallback(taskSource);
        try {
            service.sendListenerKey(getListenerKey(), listener);
        } catch (RuntimeException e) {
            // Only RuntimeException is caught; a RemoteException still leaves the method as
            // declared.
            taskSource.setException(e);
        }
    }
}
