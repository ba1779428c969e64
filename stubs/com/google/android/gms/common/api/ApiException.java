// Stand-in for Play services' ApiException (com.google.android.gms.common.api.ApiException): a
// failed call, carrying its Status; the message is "<status code>: <status message>".
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final Status status;

    public ApiException(Status status) {
        // A null status message shows as "null" here; Play services leaves the message part blank.
        super(status.getStatusCode() + ": " + status.statusMessage);
        this.status = status;
    }
}
