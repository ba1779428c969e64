// Stand-in for React Native's ReadableMap: a map handed over from or to JavaScript.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    ReadableMapKeySetIterator keySetIterator();

    boolean isNull(String name);

    boolean getBoolean(String name);

    int getInt(String name);

    String getString(String name);

    ReadableArray getArray(String name);
}
