// Stand-in for Play services' base binder proxy (obfuscated in the library, so it keeps the tree's
// name): the client side of a remote interface, keeping the remote binder and its interface
// descriptor.
package ipc;

import android.os.IBinder;

public class BaseBinderProxy {
    private final IBinder remote;
    private final String descriptor;

    protected BaseBinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }
}
