// Stand-in for Play services' SignInClientImpl (com.google.android.gms.signin.internal.
// SignInClientImpl): the sign-in API client. The library's static int field has an obfuscated
// name; it is kept under the name the tree reads, M (its value is not known from the callers).
package com.google.android.gms.signin.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public class SignInClientImpl implements Api.Client {
    public static final int M = 0;

    /**
     * Ignores every argument, where the Play services client keeps them to connect.
     */
    public SignInClientImpl(Context context, Looper looper, boolean requiresSignIn, ClientSettings settings,
            Bundle signInOptions, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener failedListener) {
    }

    /**
     * The stand-in's ClientSettings carry nothing, so the bundle is empty.
     */
    public static Bundle createBundleFromClientSettings(ClientSettings settings) {
        return new Bundle();
    }
}
