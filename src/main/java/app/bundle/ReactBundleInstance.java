/*
 * Binds a bundle component to a React Native instance manager and root view. It starts the
 * JavaScript application with a launch bundle and routes host lifecycle calls, key and back
 * presses, and push data into it. start gathers the app-start push message and pending count,
 * builds the bundle through BundleUtils, and mounts the root view on the UI thread. The trigger
 * overload of dispatchEvent later reattaches the listener and view and emits trigger events. Push
 * payloads lose their reserved keys and are emitted through the device event emitter only while a
 * React context exists.
 */
package app.bundle;

import app.config.BundleType;
import app.config.ConfigBundle;
import app.config.LogTarget;
import app.config.PushMessage;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import app.host.AppContext;
import app.host.BundleHost;

import app.bundles.BundleComponent;

import mapping.ContextDataMapper;

import app.bridge.JsEventEmitter;

import java.util.List;
import java.util.Map;

import app.codec.FeatureFlags;
import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.StringUtils;

import dataaccess.BusinessObjectAccess;

import lombok.SneakyThrows;

public class ReactBundleInstance extends BundleComponent {


    /**
     * Most lifecycle and event methods check this for null before use. getReactContext returns
     * null when it is absent.
     */
    protected final ReactInstanceManager reactInstanceManager;
    /**
     * Created once in the constructor. start and the trigger dispatch set it as the activity's
     * content view; onChange and onDestroyApp unmount it.
     */
    protected ReactRootView reactRootView;
    /**
     * The constructor does not register this listener. The trigger dispatch adds it, and onChange
     * removes it.
     */
    protected ReactInstanceManager.ReactInstanceEventListener instanceEventListener;


    public ReactBundleInstance(Integer applicationId, String bundleName, String bundleTitle, String component, String bundleVersion,
                               ReactInstanceManager reactInstanceManager, ReactInstanceManager.ReactInstanceEventListener reactInstanceEventListener) {
        super(applicationId, bundleName, bundleTitle, BundleType.BUNDLE, component, bundleVersion);
        this.reactInstanceManager = reactInstanceManager;
        // The root view is built from the application context right away, so that context must
        // exist before construction.
        reactRootView = new ReactRootView(AppContext.getInstance().getContext());
        this.instanceEventListener = reactInstanceEventListener;
    }


    /**
     * Builds the push event payload from the app name lookup, the timestamp and a "data" map
     * without "#appid" and "#user". A null data map or timestamp throws NullPointerException; the
     * callers pass only non-null data.
     */
    private WritableMap createEventMap(Integer appId, Long timestamp, Map<String, String> data) {
        WritableMap eventMap = Arguments.createMap();
        WritableMap dataMap = Arguments.createMap();


        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (entry.getKey().equals("#appid") || entry.getKey().equals("#user")) {
                // reserved keys are not passed on
            } else {
                dataMap.putString(entry.getKey(), entry.getValue());
            }
        }

        eventMap.putString("applicationname", AppContext.getInstance().getAppName(appId));
        // WritableMap has no long setter, so the value is widened to double; values up to 2^53
        // stay exact.
        eventMap.putDouble("timestamp", timestamp.longValue());
        eventMap.putMap("data", dataMap);

        return eventMap;
    }


    /**
     * Applies the same key filtering as createEventMap but returns only the data map, with no app
     * name or timestamp.
     */
    private WritableMap createDataMap(Map<String, String> data) {
        WritableMap dataMap = Arguments.createMap();


        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (entry.getKey().equals("#appid") || entry.getKey().equals("#user")) {
                // reserved keys are not passed on
            } else {
                dataMap.putString(entry.getKey(), entry.getValue());
            }
        }
        return dataMap;
    }


    /**
     * Returns 0 when the application id is 0 or the query service throws. Otherwise it logs the
     * listed object count and returns a separate countObjects result for the same id.
     */
    private int getPendingPushMessageCount() {
        if (applicationId != 0) {
            try {
                BusinessObjectAccess businessObjectAccess = AppContext.getInstance().getCloudService().getQueryService();
                List pushMessages = businessObjectAccess.listObjects(applicationId);
                OpsLogger.debug(LogTags.of("BundleManager"), "getNumPendingPushMessages: " + pushMessages.size(), LogTarget.CONSOLE_ONLY, getClass());
                return businessObjectAccess.countObjects(applicationId);
            } catch (Exception ignore) {
                ignore.printStackTrace();

                return 0;
            }

        } else {
            return 0;
        }

    }


    /**
     * Null when there is no manager or no React context has been created yet; callers skip
     * emitting in that case.
     */
    private ReactContext getReactContext() {
        if (reactInstanceManager != null) {
            return reactInstanceManager.getCurrentReactContext();
        }

        return null;
    }


    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }


    @Override
    @SneakyThrows
    public void start(ConfigBundle configValueContainer, String sTriggerType, String triggerEvent, Map<String, Object> values) {
        // All three must be present, or ClientException is thrown; @SneakyThrows lets a checked
        // exception leave without a throws clause.
        if (reactInstanceManager != null && reactRootView != null && !StringUtils.isEmpty(bundleName)) {
            PushMessage initialPushMessage = null;

            // For BundleHost.NONE the message stays null, and the launch bundle gets no
            // "appStartPushData".
            if (applicationId != BundleHost.NONE) {
                initialPushMessage = AppContext.getInstance().getAppStartPushMessage(applicationId);
            }
            int numPendingPushMessages = getPendingPushMessageCount();


            final Bundle bundle = BundleUtils.buildConfigurationBundle(configValueContainer, sTriggerType, triggerEvent, values, initialPushMessage, numPendingPushMessages);

            Activity activity = AppContext.getInstance().getActivity();
            // Starting the app and replacing the content view touch views, so they run on the UI
            // thread; start may return before this work has run.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OpsLogger.debug(LogTags.of("BundleManager"), "starting ReactApplication " + ReactBundleInstance.this.toString(), LogTarget.CONSOLE_ONLY, ReactBundleInstance.this.getClass());
                    reactRootView.startReactApplication(reactInstanceManager, bundleName, bundle);
                    Activity activity = AppContext.getInstance().getActivity();
                    activity.setContentView(reactRootView);
                }
            });

        } else {
            throw new ClientException(ClientExceptionCode.ComponentManagerBundleNotExistsError, "Could not execute bundle '" + bundleName + "'.", LogTags.of("ComponentManager", "ReactNativeBundleInstance"), null);
        }
    }


    /**
     * Detaches without destroying: on the UI thread it removes the listener and unmounts the app,
     * but the manager is not destroyed, so a later trigger dispatch can reattach.
     */
    @Override
    public void onChange() {
        Activity activity = AppContext.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OpsLogger.debug(LogTags.of("BundleManager"), "softDeallocate " + ReactBundleInstance.this.toString(), LogTarget.CONSOLE_ONLY, ReactBundleInstance.this.getClass());
                if (reactInstanceManager != null) {
                    reactInstanceManager.removeReactInstanceEventListener(instanceEventListener);
                }
                if (reactRootView != null) {
                    reactRootView.unmountReactApplication();
                }

            }
        });
    }


    /**
     * Forwards the resume first, then queries the pending count only to log it; any query failure
     * is ignored.
     */
    @Override
    public void onResume(Activity activity, DefaultHardwareBackBtnHandler hardwareBackBtnHandler) {
        OpsLogger.debug(LogTags.of("BundleManager"), "onAppResume() " + ReactBundleInstance.this.toString(), LogTarget.CONSOLE_ONLY, getClass());
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostResume(activity, hardwareBackBtnHandler);
            try {
                BusinessObjectAccess businessObjectAccess = AppContext.getInstance().getCloudService().getQueryService();
                int numMessages = businessObjectAccess.countObjects(applicationId);
                OpsLogger.debug(LogTags.of("BundleManager"), "onAppResume()-numPendingPushMessages: " + numMessages, LogTarget.CONSOLE_ONLY, getClass());
            } catch (Exception ignore) {
            }
        }
    }


    /**
     * Emits "onPushNotificationTap" with the full event map; with no React context or null values,
     * nothing is sent and nothing is reported.
     */
    @Override
    public void dispatchEvent(Integer appId, Long timestamp, Map<String, String> values) {
        ReactContext reactContext = getReactContext();


        if (reactContext != null) {
            if (values != null) {
                WritableMap eventData = createEventMap(appId, timestamp, values);
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onPushNotificationTap", eventData);
                OpsLogger.debug(LogTags.of("BundleManager"), "sent onPushNotificationTapped event", LogTarget.CONSOLE_ONLY, getClass());
            }
        }
    }


    /**
     * Returns true only when an event was emitted, so the caller learns whether a live JavaScript
     * context took the message.
     */
    @Override
    public boolean tryDispatchEvent(Integer appId, Long timestamp, Map<String, String> values) {
        ReactContext reactContext = getReactContext();

        if (reactContext != null) {
            if (values != null) {

                String eventName;
                WritableMap eventData;

                // When this flag is set, the event is "pushMessage" with the bare data map;
                // otherwise it is "onPushDataMessage" with the full event map.
                boolean useSimplifiedJsCalls = FeatureFlags.parseBooleanOrDefault("false", false);

                if (useSimplifiedJsCalls) {
                    eventName = "pushMessage";
                    eventData = createDataMap(values);

                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, eventData);
                } else {
                    eventName = "onPushDataMessage";
                    eventData = createEventMap(appId, timestamp, values);

                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, eventData);
                }

                OpsLogger.debug(LogTags.of("BundleManager"), "sent onPushDataMessage event", LogTarget.CONSOLE_ONLY, getClass());
                return true;
            }
        }
        return false;
    }


    /**
     * Unmounts first, then reports host destruction to the manager; unlike onChange, this runs on
     * the calling thread and keeps the listener registered.
     */
    @Override
    public void onDestroyApp(Activity activity) {
        OpsLogger.debug(LogTags.of("BundleManager"), "onAppDestroy() " + ReactBundleInstance.this.toString(), LogTarget.CONSOLE_ONLY, getClass());


        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
        }

        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(activity);
        }
    }


    /**
     * Resumes an already started bundle on the UI thread. The trigger type goes under "trigger",
     * the event under "listener", and ContextDataMapper converts the values into "contextData".
     */
    @Override
    public void dispatchEvent(String sTriggerType, String triggerEvent, Map<String, Object> values, int eventTimeStamp) {
        final String finalExecutionHash = sTriggerType;
        final String finalTriggerEvent = triggerEvent;
        final Map<String, Object> finalValues = values;
        Activity activity = AppContext.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OpsLogger.debug(LogTags.of("BundleManager"), "resume ReactApplication " + ReactBundleInstance.this.toString(), LogTarget.CONSOLE_ONLY, ReactBundleInstance.this.getClass());
                // Re-adds the listener that onChange removed, so instance events reach it again.
                getReactInstanceManager().addReactInstanceEventListener(instanceEventListener);
                {
                    Activity activity = AppContext.getInstance().getActivity();
                    activity.setContentView(reactRootView);

                    WritableMap eventData = Arguments.createMap();

                    if (!StringUtils.isEmpty(finalExecutionHash)) {
                        eventData.putString("trigger", finalExecutionHash);
                    }
                    if (!StringUtils.isEmpty(finalTriggerEvent)) {
                        eventData.putString("listener", finalTriggerEvent);
                    }
                    if (finalValues != null) {
                        eventData.putMap("contextData", ContextDataMapper.toWritableMap(finalValues));
                    }
                    // Both events are skipped while no React context exists yet. "finishedTrigger"
                    // goes out before "resumeBundle", so JS sees the trigger data first.
                    ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
                    if (reactContext != null) {
                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("finishedTrigger", eventData);
                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("resumeBundle", null);
                    }
                }
            }

        });


    }


    /**
     * Always returns false, so forward navigation is not handled here.
     */
    @Override
    public boolean advance(Map<String, Object> values) {
        return false;
    }


    /**
     * Hands the back press to the manager and reports it handled whenever a manager exists.
     */
    @Override
    public boolean isHandled() {
        if (reactInstanceManager != null) {
            reactInstanceManager.onBackPressed();
            return true;
        }
        return false;
    }


    /**
     * Goes through JsEventEmitter, not this instance's React context; a null payload is logged as
     * "null".
     */
    @Override
    public void onEventData(String eventName, Object eventData) {
        OpsLogger.debug(LogTags.of("BundleManager"), "emitEvent(eventname= " + eventName + ", eventdata=" + (eventData != null ? eventData.toString() : "null") + ") for " + ReactBundleInstance.this.toString(), LogTarget.CONSOLE_ONLY, getClass());
        JsEventEmitter.emitEvent(eventName, eventData);
    }


    @Override
    public boolean previous() {
        // Always returns false, as advance does.
        return false;
    }


    @Override
    public void onPause(Activity activity) {
        OpsLogger.debug(LogTags.of("BundleManager"), "onAppPause() " + ReactBundleInstance.this.toString(), LogTarget.CONSOLE_ONLY, getClass());
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostPause(activity);
        }

    }


    /**
     * Consumes only the menu key, and only with a manager present, by opening the developer
     * options dialog; other keys return false for the activity to handle.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
            reactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return false;
    }


    /**
     * Feeds the debug log lines above; the manager and root view print through their own toString.
     */
    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("BundleInstance=");
        s.append("[");
        s.append("applicationId=");
        s.append(applicationId);
        s.append(", bundlename=");
        s.append(bundleName);
        s.append(", reactInstanceManager=");
        s.append(reactInstanceManager);
        s.append(", reactNativeRootView=");
        s.append(reactRootView);
        s.append("]");
        return s.toString();
    }
}
