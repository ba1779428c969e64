// Stand-in for React Native's ReadableArray: an array handed over from or to JavaScript.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    int getInt(int index);

    String getString(int index);
}
