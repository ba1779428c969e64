// Stand-in for Play services' Status (com.google.android.gms.common.api.Status): the outcome of a
// service call, a status code (0 = success) and a message.
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;
    final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
