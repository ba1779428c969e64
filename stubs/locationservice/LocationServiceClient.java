// Stand-in for play-services-location's internal location service client (obfuscated in the
// library, so it keeps the tree's name): it hands a listener key to the location service, which
// answers through the callback.
package locationservice;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ListenerHolder;

public interface LocationServiceClient extends Api.AnyClient {
    void sendListenerKey(ListenerHolder.ListenerKey<?> key, StatusCallback callback) throws RemoteException;
}
