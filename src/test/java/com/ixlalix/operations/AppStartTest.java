/*
 * Tests app startup through TestApp.start: that every AppContext component exists and the main
 * bundle is shown. It also checks the client API's "ok"/"error" answer format, that the remembered
 * user is selected again when the app starts a second time, and how back presses are routed to the
 * bundle host. Each test starts the app itself, and some start it twice.
 */
package com.ixlalix.operations;

import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import app.host.AppContext;
import component.ComponentManagerBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startBuildsEveryComponentAndShowsTheMainBundle() throws Exception {
        MainActivity activity = TestApp.start(null).get();
        AppContext app = AppContext.getInstance();
        // Any of these getters returning null fails the test.
        Object[] components = {app.getBridge(), app.getCloudService(), app.getSettings(), app.getServerUrl(),
                app.getClientApi(), app.getConnectivity(), app.getReactHost(), app.getPushManager(), app.getCache(),
                app.getLocalStore(), app.getSyncManager(), app.getSessionManager()};
        for (Object component : components) {
            assertNotNull(component);
        }
        // The visible text starts with the main bundle's name.
        String shown = Launcher.shownText(activity.findViewById(android.R.id.content));
        assertTrue(shown, shown.startsWith("OperationsMainBundle "));
    }

    @Test
    public void clientApiAnswersACallAndAnUnknownMethodWithTheErrorJson() throws Exception {
        TestApp.start(null);
        String uuid = TestApp.call("UtilsManager", 2, "generateUUID", null);
        // "ok " followed by a UUID in lowercase hex groups 8-4-4-4-12.
        assertTrue(uuid, uuid.matches("ok [0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        String unknown = TestApp.call("UtilsManager", 2, "noSuchMethod", null);
        assertTrue(unknown, unknown.startsWith("error ") && unknown.contains("\"ErrorCode\": \"UnsupportedMethodError\""));
    }

    @Test
    public void aRememberedUserIsSelectedAgainAtTheNextStart() throws Exception {
        TestApp.start(null);
        TestApp.selectUser("anna");
        TestApp.call("DataManager", 2, "setGlobalContextData", "{\"key\":\"k\",\"contextData\":\"v\"}");
        // The second start selects no user; reading the data back shows the remembered user was
        // selected again.
        TestApp.start(null);
        // String context data comes back JSON-quoted.
        assertEquals("ok \"v\"", TestApp.call("DataManager", 2, "getGlobalContextData", "{\"key\":\"k\"}"));
    }

    @Test
    public void backPressGoesToTheBundleHostFirstElseToTheDefault() throws Exception {
        MainActivity activity = TestApp.start(null).get();
        ReactContext reactContext = TestApp.reactContext();
        activity.onBackPressed();
        // The press reaches the bundle host as one hardwareBackPress event.
        assertEquals(1, backPressesSentTo(reactContext));

        activity = TestApp.start(null).get();
        reactContext = TestApp.reactContext();
        // No component is current (as before the main bundle starts): the host leaves the press.
        Field current = ComponentManagerBase.class.getDeclaredField("currentInstance");
        current.setAccessible(true);
        // Clears the session manager's current component through reflection.
        current.set(AppContext.getInstance().getSessionManager(), null);
        activity.onBackPressed();
        assertEquals(0, backPressesSentTo(reactContext));
        // With no current component the default handling finishes the activity.
        assertTrue(activity.isFinishing());
    }

    private static int backPressesSentTo(ReactContext reactContext) {
        // Counts emitted events named hardwareBackPress, whatever their payload.
        int count = 0;
        for (Map.Entry<String, Object> event : reactContext.getEmittedEvents()) {
            count += event.getKey().equals("hardwareBackPress") ? 1 : 0;
        }
        return count;
    }
}
