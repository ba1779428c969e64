// Stand-in for React Native's ReadableMap: a map handed over from or to JavaScript.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    int getInt(String name);
}
