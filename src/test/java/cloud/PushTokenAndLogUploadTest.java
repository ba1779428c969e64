/*
 * Checks what a sync of type 6 carries to the cloud fixture. The first test covers the push token:
 * one delivered through FCMMessagingService.onNewToken reaches the settings and then the device
 * info. The second covers log messages written through LoggingManager: only the monitoring one is
 * stored, it is sent among the client errors, and it is removed from the local store after upload.
 * Each test logs in against its own fixture, which is stopped afterwards.
 */
package cloud;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.ixlalix.operations.services.firebase.FCMMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.host.AppContext;

import static cloud.CloudFixture.call;
import static cloud.CloudFixture.expectOk;
import static org.junit.Assert.assertEquals;

/**
 * The push token and the monitoring log messages as the next sync takes them to the replacement
 * cloud: the token in the device info, the message among the client errors.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenAndLogUploadTest {

    private CloudFixture cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudFixture();
        cloud.startAndLogin();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void tokenReachesTheSettingsAndTheNextSyncsDeviceInfo() throws Exception {
        // Right after login the settings already hold the token the Firebase messaging instance
        // reports.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), AppContext.getInstance().getSettings().getFirebaseToken());
        // Robolectric builds and creates the service so that it has its lifecycle, then a new
        // token is delivered to it.
        Robolectric.buildService(FCMMessagingService.class).create().get().onNewToken("token-2");
        expectOk(call("SyncManager", "startSync", "{\"syncType\":6}"));
        List<JsonObject> deviceInfos = cloud.received("device-info");
        // Only the latest device-info body is checked, since the fixture may have recorded more
        // than one.
        assertEquals("token-2", deviceInfos.get(deviceInfos.size() - 1).get("firebaseToken").getAsString());
    }

    @Test
    public void monitoringMessageReachesTheErrorStoreAndTheNextSyncAConsoleMessageDoesNot() throws Exception {
        // A console-target message is accepted, but as the count of 1 below shows, it is not
        // stored.
        assertEquals("ok null", call("LoggingManager", "writeLogMessage", "{\"otherKey\":\"console\",\"logTarget\":99}"));
        assertEquals("ok null", call("LoggingManager", "writeLogMessage",
                "{\"otherKey\":\"scan\",\"additional\":\"details\",\"errorSeverity\":4,\"monitoringOperation\":5,\"logTarget\":0}"));
        assertEquals("ok 1", call("DataManager", "countLogMessages", null));

        expectOk(call("SyncManager", "startSync", "{\"syncType\":6}"));
        List<JsonObject> errors = cloud.received("client-errors");
        assertEquals(1, errors.size());
        // The received timestamp differs from run to run, so it is removed before the rest is
        // compared exactly.
        errors.get(0).remove("received");
        // The numeric severity 4 and operation 5 arrive as the names ERROR and LOAD, the keys
        // arrive in lower case as written here, and username is the logged-in user.
        assertEquals("{\"applicationid\":0,\"otherkey\":\"scan\",\"additonal\":\"details\",\"severity\":\"ERROR\",\"operation\":\"LOAD\",\"username\":\"anna\"}",
                errors.get(0).toString());
        // After the sync the stored message is gone.
        assertEquals("ok 0", call("DataManager", "countLogMessages", null));
    }
}
