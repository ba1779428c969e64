/*
 * Client builder stored as e_2.d for the Api e_2.h. buildClient casts the options to d_2, reads
 * the static SignInClientImpl.M and then executes throw null. In Java that raises a
 * NullPointerException, so no client is ever returned.
 */
package y6;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class c_2
        extends Api.AbstractClientBuilder {
    c_2() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object object, GoogleApiClient.ConnectionCallbacks connectionListener, GoogleApiClient.OnConnectionFailedListener failureListener) {
        d_2 options = (d_2)object;
        int value = SignInClientImpl.M;
        throw null;
    }
}
