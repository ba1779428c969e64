// Stand-in for React Native's ReactInstanceManager. No JavaScript runs: when its React context
// starts (createReactContextInBackground, here at once on the calling thread) it asks each package
// for its native modules and view managers, registers them with a UIManagerModule in the new context
// and tells the instance event listeners. Host lifecycle calls go on to the context; a back press is
// sent to JavaScript as "hardwareBackPress" and, with no JavaScript to take it, ends in the default
// back handler.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application application;
    private final List<ReactPackage> packages;
    private final List<ReactInstanceEventListener> reactInstanceEventListeners = new CopyOnWriteArrayList<>();
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler defaultBackButtonImpl;
    private volatile ReactContext currentReactContext;

    private ReactInstanceManager(Builder builder) {
        this.application = builder.application;
        this.currentActivity = builder.currentActivity;
        this.packages = builder.packages;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        reactInstanceEventListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        reactInstanceEventListeners.remove(listener);
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    /**
     * Starts the React context unless one is running.
     */
    public void createReactContextInBackground() {
        // Unlike React Native, which builds the context on a background thread and returns first,
        // this stub builds it here, at once.
        if (currentReactContext == null) {
            recreateReactContextInBackground();
        }
    }

    /**
     * Drops the running React context, if any, and starts a new one.
     */
    public void recreateReactContextInBackground() {
        if (currentReactContext != null) {
            currentReactContext.onHostDestroy();
        }
        ReactApplicationContext reactContext = new ReactApplicationContext(application != null ? application : currentActivity);
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                reactContext.registerNativeModule(module);
            }
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
        reactContext.registerNativeModule(new UIManagerModule(reactContext, viewManagers));
        reactContext.onHostResume(currentActivity);
        currentReactContext = reactContext;
        for (ReactInstanceEventListener listener : reactInstanceEventListeners) {
            listener.onReactContextInitialized(reactContext);
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        this.currentActivity = activity;
        this.defaultBackButtonImpl = defaultBackButtonImpl;
        if (currentReactContext != null) {
            currentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        if (currentReactContext != null) {
            currentReactContext.onHostPause();
        }
    }

    public void onHostDestroy(Activity activity) {
        if (currentReactContext != null) {
            currentReactContext.onHostDestroy();
        }
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * Ends the React context for good; the manager is not used afterwards.
     */
    public void destroy() {
        if (currentReactContext != null) {
            currentReactContext.onHostDestroy();
            currentReactContext = null;
        }
    }

    public void onBackPressed() {
        if (currentReactContext != null) {
            // This stub always runs the default back action after emitting, where React Native
            // leaves that to JavaScript once a context runs.
            currentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        }
        if (defaultBackButtonImpl != null) {
            defaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    /**
     * The stand-in has no developer support, so there is no dialog to show.
     */
    public void showDevOptionsDialog() {
    }

    /**
     * No native module of the stand-in waits for activity results.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static class Builder {
        private Application application;
        private Activity currentActivity;
        private final List<ReactPackage> packages = new ArrayList<>();

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setCurrentActivity(Activity activity) {
            this.currentActivity = activity;
            return this;
        }

        /**
         * No JavaScript runs, so the bundle's source is not read.
         */
        public Builder setBundleAssetName(String bundleAssetName) {
            return this;
        }

        public Builder setJSBundleFile(String jsBundleFile) {
            return this;
        }

        public Builder setJSMainModulePath(String jsMainModulePath) {
            return this;
        }

        public Builder addPackages(List<ReactPackage> reactPackages) {
            packages.addAll(reactPackages);
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState initialLifecycleState) {
            return this;
        }

        /**
         * This stub builds with no checks, unlike React Native, whose builder throws when no
         * application was set.
         */
        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}
