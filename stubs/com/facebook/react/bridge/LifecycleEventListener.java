// Stand-in for React Native's LifecycleEventListener: host resume, pause and destroy, as forwarded
// by the React context.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
