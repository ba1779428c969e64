// Stand-in for Play services' ApiExceptionUtil (com.google.android.gms.common.internal.
// ApiExceptionUtil): turns a failed Status into the exception a task fails with.
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public class ApiExceptionUtil {

    public static ApiException fromStatus(Status status) {
        return new ApiException(status);
    }
}
