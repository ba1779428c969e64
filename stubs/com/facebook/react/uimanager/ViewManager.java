// Stand-in for React Native's ViewManager: makes the native views of one JavaScript component name
// and sets their props, in the order given, through the manager's @ReactProp setters (a prop given
// as null sets the setter's default, as in React Native).
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public void updateProperties(T viewToUpdate, ReadableMap props) {
        Map<String, Method> setters = new HashMap<>();
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null) {
                setters.put(prop.name(), method);
            }
        }
        ReadableMapKeySetIterator keys = props.keySetIterator();
        while (keys.hasNextKey()) {
            String name = keys.nextKey();
            Method setter = setters.get(name);
            if (setter == null) {
                continue;
            }
            ReactProp prop = setter.getAnnotation(ReactProp.class);
            Class<?> type = setter.getParameterTypes()[1];
            boolean isNull = props.isNull(name);
            Object value;
            if (type == boolean.class) {
                value = isNull ? prop.defaultBoolean() : props.getBoolean(name);
            } else if (type == int.class) {
                value = isNull ? prop.defaultInt() : props.getInt(name);
            } else if (type == Boolean.class) {
                value = isNull ? null : props.getBoolean(name);
            } else if (type == String.class) {
                value = isNull ? null : props.getString(name);
            } else {
                value = isNull ? null : props.getArray(name);
            }
            try {
                setter.invoke(this, viewToUpdate, value);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException("Error while updating prop " + name, e);
            }
        }
    }

    /**
     * Direct events the views send, by event name; none unless a manager says otherwise.
     */
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}
