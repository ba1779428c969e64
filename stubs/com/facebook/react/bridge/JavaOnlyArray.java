// Stand-in for React Native's JavaOnlyArray: a WritableArray kept as a plain Java list; toString
// shows its content.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Pushed values are kept as boxed Java objects in push order; getInt narrows any stored Number, so
 * a pushed 2.7 reads back as 2.
 */
public class JavaOnlyArray implements WritableArray {
    private final List<Object> backingList = new ArrayList<>();

    @Override
    public int size() {
        return backingList.size();
    }

    @Override
    public int getInt(int index) {
        return ((Number) backingList.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) backingList.get(index);
    }

    @Override
    public void pushNull() {
        backingList.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        backingList.add(value);
    }

    @Override
    public void pushDouble(double value) {
        backingList.add(value);
    }

    @Override
    public void pushInt(int value) {
        backingList.add(value);
    }

    @Override
    public void pushString(String value) {
        backingList.add(value);
    }

    @Override
    public void pushArray(ReadableArray array) {
        backingList.add(array);
    }

    @Override
    public void pushMap(ReadableMap map) {
        backingList.add(map);
    }

    @Override
    public String toString() {
        return backingList.toString();
    }
}
