package app.bridge;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import app.bundles.BundleComponent;
import app.host.AppContext;
import mapping.ContextDataMapper;
import app.bundle.ReactBundleInstance;

public class JsEventEmitter {

  /**
   * Sends an event to the JS side of the running component; nothing is sent when no component is
   * running, it is not a ReactBundleInstance or its React context does not exist yet.
   */
  public static void emitEvent(String eventName, Object data) {
    BundleComponent runningComponent = AppContext.getInstance().getSessionManager()
        .getCurrentComponent();
    if (runningComponent != null && runningComponent instanceof ReactBundleInstance) {
      ReactContext reactContext = ((ReactBundleInstance) runningComponent)
          .getReactInstanceManager()
          .getCurrentReactContext();
      if (reactContext != null) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, ContextDataMapper.toJsValue(data));
      }
    }
  }

}
