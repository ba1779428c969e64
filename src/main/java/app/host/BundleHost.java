package app.host;

import android.app.Activity;
import android.view.KeyEvent;

import app.bundles.BundleComponent;
import app.config.BundleUpdateInfo;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import component.ComponentLifecycle;

import java.util.List;
import java.util.Map;

/**
 * The host of the running bundles, as the activity, the push services and the client API see it:
 * it starts bundles, forwards lifecycle, key and push events to the current one and keeps the
 * updates waiting for it.
 */
public interface BundleHost extends ComponentLifecycle {

    /**
     * No app is current. App ids are compared with == against it, so it is null.
     */
    Integer NONE = null;

    /**
     * Application id of the main bundle.
     */
    int mainApplicationId = 0;

    /**
     * The main bundle's application id as its instance holds it; a current id that is DEFAULT means
     * the main bundle is current.
     */
    Integer DEFAULT = mainApplicationId;

    boolean autoStartBundle();

    /**
     * Pass ids made by autoboxing. DEFAULT is the cached boxed 0, so == matches another autoboxed
     * 0 but not an Integer created with new. NONE matches only null.
     */
    void startBundle(Integer applicationId, String bundlename);

    void onPush(Integer applicationId, Long eventTypeId, Map<String, String> parameters);

    /**
     * Returns whether the push was handled, as AppHost.tryDispatchEvent does; onPush returns
     * nothing.
     */
    boolean handlePush(Integer applicationId, Long eventTypeId, Map<String, String> parameters);

    void resume(Activity activity, DefaultHardwareBackBtnHandler onBackPressed);

    void pause(Activity activity);

    void unbind(Activity activity);

    BundleComponent getCurrentComponent();

    void restartCurrentBundle();

    boolean isBackHandled();

    boolean onKeyUp(int keyCode, KeyEvent keyEvent);

    void clearPreloaded();

    boolean isHiddenFromMainMenu(Integer applicationId, String bundlename);

    BundleUpdateInfo getBundleUpdateNotification();

    void setPendingUpdates(List<BundleUpdateInfo> preload);

    void resetToMainBundle();

    void clearCallStack();
}
