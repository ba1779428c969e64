/*
 * Wraps a binder as a FlagProvider, handing the base class its interface descriptor string.
 */
package app.flags;

import android.os.IBinder;

import ipc.BaseBinderProxy;

public final class FlagProviderProxy extends BaseBinderProxy implements FlagProvider {

    FlagProviderProxy(IBinder binder) {
        super(binder, "com.google.android.gms.flags.IFlagProvider");
    }

}
