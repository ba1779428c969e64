package com.ixlalix.operations;

import com.facebook.react.bridge.ReactContext;
import com.ixlalix.operations.reactnative.nativemodule.clientapi.ClientApiModule;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import app.host.AppContext;
import devtools.DevTools;

/**
 * Test support: starts the app as a user's launch does, in a fresh state, and calls the client API
 * as the JavaScript does.
 */
public final class TestApp {

    private TestApp() {
    }

    /** Drops the process-wide singletons a former test in the same sandbox left behind. */
    public static void reset() throws Exception {
        // Clearing the static "instance" fields makes the next getInstance build fresh objects.
        // Statics can otherwise outlive a test within the same sandbox.
        for (Class<?> type : new Class<?>[]{AppContext.class, DevTools.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** A fresh start of MainActivity; with a host, the stored cloud points at it first. */
    public static ActivityController<MainActivity> start(String cloudHost) throws Exception {
        // Reset comes first, so the stored cloud is written into the new AppContext before
        // MainActivity is built.
        reset();
        if (cloudHost != null) {
            Launcher.storeCloud(cloudHost);
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Makes the user current as a successful login does: its MobileUser row, then AppContext.selectApp. */
    public static void selectUser(String username) throws Exception {
        AppContext app = AppContext.getInstance();
        // The row must exist before selectApp looks up the user; only the username varies.
        app.getCloudService().getSchema().createUser(username, "hash", "token-" + username, true, false, System.currentTimeMillis());
        app.selectApp(username);
    }

    public static ReactContext reactContext() {
        return AppContext.getInstance().getReactContext();
    }

    /** One client-API call through the app's ClientApiModule: "ok <answer>" or "error <json>". */
    public static String call(String manager, int version, String method, String paramsJson) throws InterruptedException {
        // Names are inserted without JSON escaping, so they must need none. paramsJson is inserted
        // as is and must be a JSON object; null becomes {}.
        String json = "{\"manager\":\"" + manager + "\",\"version\":" + version + ",\"methodname\":\"" + method
                + "\",\"methodparams\":" + (paramsJson == null ? "{}" : paramsJson) + "}";
        return Launcher.call(reactContext().getNativeModule(ClientApiModule.class), json);
    }
}
