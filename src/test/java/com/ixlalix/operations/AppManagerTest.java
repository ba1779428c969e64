/*
 * Tests the AppManager client API (version 2) on TestApp: client version, cloud choice,
 * application references and client reset. set overwrites private AppContext fields through
 * reflection, so that a test can reproduce a build with several built-in clouds before the first
 * choice. The reset test waits on the main looper so that the restarted main bundle and its new
 * React context can be seen.
 */
package com.ixlalix.operations;

import android.os.Looper;

import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import app.codec.DelimitedParser;
import app.codec.JsonUtils;
import app.host.AppContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    /**
     * Sets a private field of the AppContext singleton by name; a renamed field throws
     * NoSuchFieldException. The instance is used, so TestApp.start must run first.
     */
    private static void set(String field, Object value) throws Exception {
        Field declared = AppContext.class.getDeclaredField(field);
        declared.setAccessible(true);
        declared.set(AppContext.getInstance(), value);
    }

    @Test
    public void versionAndTheOneBuiltInCloudWhichNoOtherNameReplaces() throws Exception {
        TestApp.start(null);
        assertEquals("ok 1.6.4", TestApp.call("AppManager", 2, "getClientVersion", null));
        assertEquals("ok PROD Example Cloud", TestApp.call("AppManager", 2, "getCloudName", null));
        // With a single built-in cloud the list answers null, and setCloud refuses even the
        // current name.
        assertEquals("ok null", TestApp.call("AppManager", 2, "getCloudList", null));
        String refused = TestApp.call("AppManager", 2, "setCloud", "{\"cloudName\":\"PROD Example Cloud\"}");
        assertTrue(refused, refused.contains("\"ErrorCode\": \"AppManagerCloudSettingsInitForCloudNameError\""));
    }

    @Test
    public void withSeveralBuiltInCloudsSetCloudTakesOnlyAListedNameAndOnlyOnce() throws Exception {
        TestApp.start(null);
        // As a build with two built-in clouds stands before the first choice.
        set("cloudEndpoints", DelimitedParser.parseMapping("Cloud A|Cloud B", "https://a.example|https://b.example"));
        set("cloudName", null);
        set("cloudUrls", null);
        assertEquals(new HashSet<>(Arrays.asList("Cloud A", "Cloud B")),
                new HashSet<>((java.util.List<?>) JsonUtils.fromJson(TestApp.call("AppManager", 2, "getCloudList", null).substring(3))));
        assertTrue(TestApp.call("AppManager", 2, "setCloud", "{\"cloudName\":\"Cloud C\"}").startsWith("error "));

        assertEquals("ok null", TestApp.call("AppManager", 2, "setCloud", "{\"cloudName\":\"Cloud B\"}"));
        assertEquals("ok Cloud B", TestApp.call("AppManager", 2, "getCloudName", null));
        assertEquals("Cloud B", AppContext.getInstance().getSettings().getCloudName());
        // The login URL is the chosen endpoint followed by /data/user/login.
        assertEquals("https://b.example/data/user/login", AppContext.getInstance().getLoginUrl().toString());
        // Once a cloud is chosen the list answers null and a second choice is refused.
        assertEquals("ok null", TestApp.call("AppManager", 2, "getCloudList", null));
        assertTrue(TestApp.call("AppManager", 2, "setCloud", "{\"cloudName\":\"Cloud A\"}").startsWith("error "));
    }

    @Test
    public void applicationReferencesKeepTheKnownApplications() throws Exception {
        TestApp.start(null);
        TestApp.selectUser("anna");
        AppContext.getInstance().getCloudService().getProjects().setName(5, "appFive");
        // An unknown name is left out; the allowed set holds 0 and the id 5 named just above.
        assertEquals("ok null", TestApp.call("AppManager", 2, "setApplicationReferences", "{\"applicationNames\":\"[\\\"appFive\\\",\\\"unknown\\\"]\"}"));
        assertEquals(new HashSet<>(Arrays.asList(0, 5)), AppContext.getInstance().getAllowedAppIds());
    }

    @Test
    public void resetClientDropsThePushRegistrationsAndRestartsTheMainBundle() throws Exception {
        TestApp.start(null);
        TestApp.selectUser("anna");
        ReactContext before = TestApp.reactContext();
        // Both registrations are made for the current application, id 0.
        TestApp.call("AppManager", 2, "registerForPushDataMessageEvents", null);
        TestApp.call("AppManager", 2, "registerForPushNotificationTappedEvents", null);
        assertTrue(AppContext.getInstance().isApplicationRegistered(0) && AppContext.getInstance().isApplicationActive(0));

        assertEquals("ok null", TestApp.call("AppManager", 2, "resetClient", null));
        // The reset completes on the main looper, so idling it runs the posted work before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppContext.getInstance().isApplicationRegistered(0) || AppContext.getInstance().isApplicationActive(0));
        assertEquals("OperationsMainBundle", AppContext.getInstance().getCurrentAppName());
        ReactContext after = TestApp.reactContext();
        // A new React context, not the old one, shows the main bundle was restarted.
        assertTrue(after != null && after != before);
    }
}
