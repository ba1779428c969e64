// Stand-in for React Native's ReactContext. No JavaScript runs: the context holds the native modules
// its instance manager made, keeps every event sent to JavaScript (getEmittedEvents, in order, as
// name and data) and forwards host resume, pause and destroy to its lifecycle listeners (each listener
// once, however often it was added).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {
    private final Map<Class<?>, NativeModule> nativeModules = new ConcurrentHashMap<>();
    private final Set<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArraySet<>();
    private final List<Map.Entry<String, Object>> emittedEvents = new CopyOnWriteArrayList<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Only the device event emitter is asked for; what it emits is kept in getEmittedEvents.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName() + " in the stand-in");
        }
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> emittedEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, data));
        return jsInterface.cast(emitter);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        return nativeModuleInterface.cast(nativeModules.get(nativeModuleInterface));
    }

    /**
     * Stand-in only: the instance manager registers each module it made under its class.
     */
    public void registerNativeModule(NativeModule module) {
        nativeModules.put(module.getClass(), module);
    }

    /**
     * Events sent to JavaScript so far, oldest first: device events and view events alike.
     */
    public List<Map.Entry<String, Object>> getEmittedEvents() {
        return emittedEvents;
    }

    /**
     * No separate modules thread here: the work runs on the calling thread.
     */
    public void runOnNativeModulesQueueThread(Runnable runnable) {
        runnable.run();
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        // Adding a listener never calls it here, unlike React Native, which calls onHostResume at
        // once if the host is already resumed.
        lifecycleEventListeners.add(listener);
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleEventListeners.remove(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostDestroy();
        }
        currentActivity = null;
    }
}
