// Stand-in for Play services' ListenerHolder (com.google.android.gms.common.api.internal.
// ListenerHolder): only its ListenerKey, the key a registered listener is known by.
package com.google.android.gms.common.api.internal;

public final class ListenerHolder {

    public static final class ListenerKey<L> {
    }
}
