// Stand-in for React Native's NativeModule: a Java object JavaScript can reach by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
