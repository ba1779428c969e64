package session;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.host.AppContext;

/**
 * Session state of the app: whether the session is active (bundles may auto-start), and the
 * network checks made before a sync.
 */
public class SessionControl {

    private final AppContext appContext;
    /**
     * A new session starts active.
     */
    private boolean active = true;

    public SessionControl(AppContext appContext) {
        this.appContext = appContext;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * True while the active network is connected.
     */
    public boolean isOnline() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // No active network gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True while the active network is connected over Wi-Fi or Ethernet.
     */
    public boolean isFastNetwork() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // A mobile data connection counts as online but not as fast.
        return networkInfo != null && networkInfo.isConnected()
                && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network, so the checks give false.
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }
}
