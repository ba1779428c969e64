// Stand-in for Play services' Api (com.google.android.gms.common.api.Api): an API's name, the
// builder of its client and the key the client is kept under; with the nested options, client,
// key and builder types.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;

public final class Api<O extends Api.ApiOptions> {
    private final String name;
    private final AbstractClientBuilder<?, O> builder;
    private final ClientKey<?> key;

    public <C extends Client> Api(String name, AbstractClientBuilder<C, O> builder, ClientKey<C> key) {
        this.name = name;
        this.builder = builder;
        this.key = key;
    }

    public interface ApiOptions {
    }

    public interface AnyClient {
    }

    public interface Client extends AnyClient {
    }

    public static final class ClientKey<C extends Client> {
        public ClientKey() {
        }
    }

    public abstract static class AbstractClientBuilder<T extends Client, O> {
        public abstract T buildClient(Context context, Looper looper, ClientSettings settings, O options,
                GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                GoogleApiClient.OnConnectionFailedListener failedListener);
    }
}
