// Stand-in for React Native's UIManagerModule: makes the views JavaScript asks for (createView, with
// their props) and keeps them under their tags, runs UI blocks on the UI thread, resolving view tags
// to views, and dispatches view events, which the React context keeps (ReactContext.getEmittedEvents).
package com.facebook.react.uimanager;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.List;

public class UIManagerModule extends ReactContextBaseJavaModule {
    private final List<ViewManager> viewManagers;
    private final NativeViewHierarchyManager nativeViewHierarchyManager;
    private final EventDispatcher eventDispatcher;

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
        super(reactContext);
        this.viewManagers = viewManagers;
        this.nativeViewHierarchyManager = new NativeViewHierarchyManager(viewManagers);
        this.eventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    /**
     * Makes the view of the component className in the current activity, sets its props and keeps it
     * under its tag (rootViewTag is not used: the stand-in keeps no view tree).
     */
    @ReactMethod
    public void createView(int tag, String className, int rootViewTag, ReadableMap props) {
        ThemedReactContext themedContext = new ThemedReactContext(getReactApplicationContext(), getCurrentActivity());
        addUIBlock(nativeViewHierarchyManager -> nativeViewHierarchyManager.createView(themedContext, tag, className, props));
    }

    @ReactMethod
    public void updateView(int tag, String className, ReadableMap props) {
        addUIBlock(nativeViewHierarchyManager -> nativeViewHierarchyManager.updateProperties(tag, props));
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
