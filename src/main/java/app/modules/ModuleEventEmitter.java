/*
 * Sends module navigation events to the JavaScript side of the React bundle that the session
 * currently shows. popModules, popToTop and startModule each build a WritableMap and pass it to
 * emitEvent. emitEvent looks up the session's current component and emits the event through the
 * device event emitter of that component's React context. The event names and payload keys are
 * fixed strings, so any change to them must be matched by the JavaScript listeners.
 */
package app.modules;

import app.bundle.ReactBundleInstance;
import app.bundles.BundleComponent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import app.host.AppContext;

import java.util.Map;

import mapping.ConfigSerializer;
import mapping.ContextDataMapper;

import app.config.ConfigBundle;

public class ModuleEventEmitter {

    public static void emitEvent(String eventName, WritableMap params) {

        BundleComponent currentBundle = AppContext.getInstance().getSessionManager().getCurrentComponent();
        // If the current component is not a ReactBundleInstance, or its React context does not
        // exist yet, the event is dropped without any error.
        if(currentBundle != null && currentBundle instanceof ReactBundleInstance){
            ReactBundleInstance reactBundleInstance = (ReactBundleInstance)currentBundle;
            ReactContext currentBundleContext = reactBundleInstance.getReactInstanceManager().getCurrentReactContext();
            if(currentBundleContext != null){
                currentBundleContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
            }
        }
    }


    public static void popModules(Integer numInstances) {

        WritableMap params = Arguments.createMap();
        // A null count falls back to 1, so popModules(null) sends numInstancesToPop 1, while 0 is
        // sent unchanged.
        params.putInt("numInstancesToPop", numInstances==null ? 1 : numInstances);

        emitEvent("popModule", params);
    }

    public static void popToTop() {

        WritableMap params = Arguments.createMap();

        emitEvent("popToTopModule", params);
    }

    public static void startModule(String modulename, String trigger, String listener,
                                   ConfigBundle configuration, Map<String, Object> contextData) {

        WritableMap params = Arguments.createMap();
        params.putString("modulename", modulename);
        params.putString("listener", listener);
        params.putString("trigger", trigger);
        params.putMap("configuration", ConfigSerializer.toWritableMap(configuration));
        params.putMap("contextData", ContextDataMapper.toWritableMap(contextData));

        emitEvent("startModule", params);
    }
}
