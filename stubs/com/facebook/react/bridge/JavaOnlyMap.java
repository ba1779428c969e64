// Stand-in for React Native's JavaOnlyMap: a WritableMap kept as a plain ordered Java map; toString
// shows its content.
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values sit in a LinkedHashMap, so keySetIterator and toString follow first-put order, and
 * putting a key again keeps its place. isNull is also true for a missing key, where getBoolean
 * throws a NullPointerException on unboxing.
 */
public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> backingMap = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return backingMap.containsKey(name);
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        Iterator<String> keys = backingMap.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public boolean isNull(String name) {
        return backingMap.get(name) == null;
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) backingMap.get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) backingMap.get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) backingMap.get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) backingMap.get(name);
    }

    @Override
    public void putNull(String key) {
        backingMap.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        backingMap.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        backingMap.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        backingMap.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        backingMap.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        backingMap.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        backingMap.put(key, value);
    }

    @Override
    public String toString() {
        return backingMap.toString();
    }
}
