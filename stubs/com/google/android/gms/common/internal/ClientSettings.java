// Stand-in for Play services' ClientSettings (com.google.android.gms.common.internal.
// ClientSettings): the settings an API client is built with; no member is called.
package com.google.android.gms.common.internal;

public final class ClientSettings {
}
