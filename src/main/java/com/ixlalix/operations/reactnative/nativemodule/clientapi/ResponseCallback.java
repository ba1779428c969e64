package com.ixlalix.operations.reactnative.nativemodule.clientapi;

import com.facebook.react.bridge.Callback;

import java.util.List;
import java.util.Map;

import app.codec.JsonUtils;
import clientapi.ClientCallback;
import mapping.ContextDataMapper;

/**
 * A response callback object which can be handed over to the client api via java functions and forward the results to the client app as javascript callback.
 */
public class ResponseCallback implements ClientCallback {

    private Callback successCallback;
    private Callback errorCallback;

    public ResponseCallback(Callback successCallback, Callback errorCallback) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    @Override
    public void onError(String errorMessage) {
        errorCallback.invoke(errorMessage);
    }

    @Override
    public void onSuccess(Object responseData) {
        // A null response is passed through as null instead of being serialized.
        if (responseData != null) {
            // Maps and lists go out as JSON text; any other object is serialized through
            // ContextDataMapper.
            if (responseData instanceof Map) {
                successCallback.invoke(JsonUtils.toJson(responseData));
            } else if (responseData instanceof List) {
                successCallback.invoke(JsonUtils.toJson(responseData));
            } else {
                successCallback.invoke(ContextDataMapper.toJsValue(responseData));
            }
        } else {
            successCallback.invoke(responseData);
        }
    }

}
