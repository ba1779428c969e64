/*
 * Client builder stored as e_2.c for the Api e_2.g. buildClient casts the options to a_2 and
 * returns a SignInClientImpl built from the context, looper and settings, a Bundle derived from
 * those settings, and both listeners.
 */
package y6;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class b_2
        extends Api.AbstractClientBuilder {
    b_2() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object object, GoogleApiClient.ConnectionCallbacks connectionListener, GoogleApiClient.OnConnectionFailedListener failureListener) {
        // A non-null options object of any other type fails here with ClassCastException.
        a_2 options = (a_2)object;
        return new SignInClientImpl(context, looper, true, settings, SignInClientImpl.createBundleFromClientSettings(settings), connectionListener, failureListener);
    }
}
