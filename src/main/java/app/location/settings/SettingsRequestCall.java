package app.location.settings;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.d_2;
import com.google.android.gms.common.api.internal.h_2;

import apiclient.ServiceApi;
import locationservice.LocationServiceClient;
import locationservice.StatusCallback;
import tasks.TaskSource;

// Task call that hands the listener key and a status callback to the location service.
// The caller supplies the client (which creates the callback)
// and the task source to fulfil.
final class SettingsRequestCall extends h_2 {
    /**
     * Client that builds the status callback for each call from its task source.
     */
    private final LocationApiClient client;

    SettingsRequestCall(LocationApiClient client, d_2.a_2 callerAttributes) {
        super(callerAttributes);
        this.client = client;
    }

    // Forward the request to the location service; the result flows back
    // to the task through the callback.
    // Any RuntimeException raised by the service call fails the task
    // instead of propagating.
    @Override
    protected final void b(ServiceApi.Client request, TaskSource taskSource) throws RemoteException {
        LocationServiceClient service = (LocationServiceClient) request;
        // The callback is built from this call's task source; the service reports back through it,
        // not through a return value.
        StatusCallback listener = client.createCallback(taskSource);
        try {
            service.sendListenerKey(a(), listener);
        } catch (RuntimeException e) {
            // Only RuntimeException is caught; a RemoteException still leaves the method as
            // declared.
            taskSource.fail(e);
        }
    }
}
