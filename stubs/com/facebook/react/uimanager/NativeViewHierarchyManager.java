// Stand-in for React Native's NativeViewHierarchyManager: makes the views JavaScript asks for through
// their view managers, keeps each under its view tag (also its id, as in React Native) and resolves a
// tag to its view (null when there is none).
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeViewHierarchyManager {
    private final List<ViewManager> viewManagers;
    private final Map<Integer, View> tagsToViews = new ConcurrentHashMap<>();
    private final Map<Integer, ViewManager> tagsToViewManagers = new ConcurrentHashMap<>();

    public NativeViewHierarchyManager(List<ViewManager> viewManagers) {
        this.viewManagers = viewManagers;
    }

    public View resolveView(int tag) {
        // This stub gives null for an unknown tag, unlike React Native, which throws.
        return tagsToViews.get(tag);
    }

    public void createView(ThemedReactContext themedContext, int tag, String className, ReadableMap initialProps) {
        for (ViewManager viewManager : viewManagers) {
            if (viewManager.getName().equals(className)) {
                View view = viewManager.createView(themedContext);
                view.setId(tag);
                tagsToViews.put(tag, view);
                tagsToViewManagers.put(tag, viewManager);
                if (initialProps != null) {
                    viewManager.updateProperties(view, initialProps);
                }
                return;
            }
        }
        throw new IllegalArgumentException("No view manager for " + className);
    }

    public void updateProperties(int tag, ReadableMap props) {
        tagsToViewManagers.get(tag).updateProperties(tagsToViews.get(tag), props);
    }
}
