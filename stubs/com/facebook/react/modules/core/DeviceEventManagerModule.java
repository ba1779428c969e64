// Stand-in for React Native's DeviceEventManagerModule: holds the emitter interface through which
// Java sends device events to JavaScript (see ReactContext.getJSModule).
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
