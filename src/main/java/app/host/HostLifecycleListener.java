package app.host;

import android.app.Activity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Callbacks tied to an Activity's pause, resume and destroy.
 */
public interface HostLifecycleListener {
    void onHostPause(Activity activity);

    void onHostResume(Activity activity, DefaultHardwareBackBtnHandler backButtonHandler);

    void onHostDestroy(Activity activity);
}
