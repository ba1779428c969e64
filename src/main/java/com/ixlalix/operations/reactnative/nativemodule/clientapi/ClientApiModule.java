/*
 * Bridges a JavaScript call to the client API. A JSON string is parsed into a map, and its
 * manager, version, method name and parameter map are passed to the client API together with a
 * ResponseCallback that later invokes one of the two JavaScript callbacks. Any exception thrown
 * while parsing, casting or calling is reported through the error callback with its message.
 */
package com.ixlalix.operations.reactnative.nativemodule.clientapi;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import app.host.AppContext;

import java.util.Map;

import app.codec.JsonUtils;

/**
 * Native module which contains methods to communicate with client api.
 */
public class ClientApiModule extends ReactContextBaseJavaModule {

    ClientApiModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "ClientApiModule";
    }

    @ReactMethod
    public void callMethodAsynchronous(String jsonData, Callback successCallback, Callback errorCallback) {
        try {
            Map<String, Object> callParams = (Map<String, Object>) JsonUtils.fromJson(jsonData);
            // If parsing yields null, the method returns without invoking either callback.
            if (callParams == null) {
                return;
            }

            String manager = (String) callParams.get("manager");
            // version must arrive as an Integer and is narrowed to short, so 70000 becomes 4464.
            short version = ((Integer) callParams.get("version")).shortValue();
            String methodname = (String) callParams.get("methodname");
            Map<String, Object> methodparams = (Map<String, Object>) callParams.get("methodparams");

            ResponseCallback responseCallback = new ResponseCallback(successCallback, errorCallback);
            AppContext.getInstance().getClientApi().callMethod(manager, version, methodname, methodparams, responseCallback);
        } catch (Exception e) {
            errorCallback.invoke(e.getMessage());
        }
    }

}
