// Stand-in for Play services' UnregisterListenerMethod (com.google.android.gms.common.api.internal.
// UnregisterListenerMethod): the call that removes the listener of a key from a client, completing
// a Boolean task.
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class UnregisterListenerMethod<A extends Api.AnyClient, L> {
    private final ListenerHolder.ListenerKey<L> listenerKey;

    protected UnregisterListenerMethod(ListenerHolder.ListenerKey<L> listenerKey) {
        this.listenerKey = listenerKey;
    }

    public ListenerHolder.ListenerKey<L> getListenerKey() {
        return listenerKey;
    }

    protected abstract void unregisterListener(A client, TaskCompletionSource<Boolean> source)
            throws RemoteException;
}
