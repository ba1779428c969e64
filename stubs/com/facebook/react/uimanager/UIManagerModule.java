// Stand-in for React Native's UIManagerModule: runs UI blocks on the UI thread, resolving view tags
// to views, and dispatches view events, which the React context keeps (ReactContext.getEmittedEvents).
package com.facebook.react.uimanager;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.List;

public class UIManagerModule extends ReactContextBaseJavaModule {
    private final List<ViewManager> viewManagers;
    private final NativeViewHierarchyManager nativeViewHierarchyManager;
    private final EventDispatcher eventDispatcher;

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
        super(reactContext);
        this.viewManagers = viewManagers;
        this.nativeViewHierarchyManager = new NativeViewHierarchyManager(reactContext);
        this.eventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public void addUIBlock(UIBlock block) {
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> block.execute(nativeViewHierarchyManager));
        } else {
            block.execute(nativeViewHierarchyManager);
        }
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }
}
