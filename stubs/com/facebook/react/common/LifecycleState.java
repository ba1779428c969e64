// Stand-in for React Native's LifecycleState (the initial host state given to the instance builder).
package com.facebook.react.common;

public enum LifecycleState {
    RESUMED
}
