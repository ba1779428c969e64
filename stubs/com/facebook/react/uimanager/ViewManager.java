// Stand-in for React Native's ViewManager: makes the native views of one JavaScript component name.
package com.facebook.react.uimanager;

import android.view.View;

import java.util.Map;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /**
     * Direct events the views send, by event name; none unless a manager says otherwise.
     */
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}
