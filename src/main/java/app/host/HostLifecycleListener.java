/*
 * Callbacks for the host activity's pause, resume and destroy; resume also receives the handler
 * for hardware back presses.
 */
package app.host;

import android.app.Activity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public interface HostLifecycleListener {
    void onPause(Activity activity);

    void onResume(Activity activity, DefaultHardwareBackBtnHandler backButtonHandler);

    void onDestroyApp(Activity activity);
}
