/*
 * Gives React Native one native module, a new ClientApiModule built on the supplied application
 * context, and no view managers.
 */
package com.ixlalix.operations.reactnative.nativemodule.clientapi;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the client API module, through which JavaScript calls the managers.
 */
public class ClientApiPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList returns a fixed-size list, so modules cannot be added to it or removed
        // from it.
        return Arrays.<NativeModule>asList(
                new ClientApiModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // This is an empty immutable list, so the package adds no native UI components.
        return Collections.emptyList();
    }
}
