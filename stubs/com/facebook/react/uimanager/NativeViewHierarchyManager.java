// Stand-in for React Native's NativeViewHierarchyManager: resolves a view tag to the view with that
// id in the current activity (null when there is none).
package com.facebook.react.uimanager;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.ReactContext;

public class NativeViewHierarchyManager {
    private final ReactContext reactContext;

    public NativeViewHierarchyManager(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    public View resolveView(int tag) {
        Activity activity = reactContext.getCurrentActivity();
        return activity != null ? activity.findViewById(tag) : null;
    }
}
