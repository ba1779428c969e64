/*
 * Tests SyncManager's syncs against a fresh replacement cloud for each test, logged in before the
 * test and stopped after it. Tests rewrite cloud.json between syncs, since the cloud reads it at
 * each request. They check the app's side through DataManager, BundleManager and SyncManager calls
 * and the cloud's side through CloudFixture.received. With one bundle or entry per response, one
 * sync runs over several request cycles, each recorded as device-info, which the cancel tests
 * count. Launcher.send and Launcher.await start a sync without waiting for it, so a test can act
 * while it runs.
 */
package cloud;

import com.ixlalix.operations.Launcher;
import com.ixlalix.operations.TestApp;
import com.ixlalix.operations.reactnative.nativemodule.clientapi.ClientApiModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;

import app.host.AppContext;

import static cloud.CloudFixture.call;
import static cloud.CloudFixture.errorCode;
import static cloud.CloudFixture.errorMessage;
import static cloud.CloudFixture.expectOk;
import static cloud.CloudFixture.json;
import static cloud.CloudFixture.quote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SyncManager's syncs through the client API against the replacement cloud. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    /**
     * This is a raw client-API request for Launcher.send; unlike sync, its methodparams carry no
     * syncType.
     */
    private static final String START_SYNC = "{\"manager\":\"SyncManager\",\"version\":2,\"methodname\":\"startSync\",\"methodparams\":{}}";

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

    private static String sync(int syncType) throws InterruptedException {
        return call("SyncManager", "startSync", "{\"syncType\":" + syncType + "}");
    }

    /**
     * boQuery is itself JSON carried as a string, so it is quoted. The answer is "ok" plus the
     * stored value, "ok null" for an unknown key, or an error before the pool has arrived.
     */
    private static String customer(String key) throws InterruptedException {
        return call("DataManager", "queryBusinessObject",
                "{\"boQuery\":" + quote("{\"applicationname\":\"demo\",\"poolname\":\"customers\",\"key\":\"" + key + "\"}") + "}");
    }

    private static boolean bundleArrived() throws InterruptedException {
        // The fixture's DemoBundle declares version 1.0 in its bundle.json, so this holds only
        // once that bundle has been stored.
        return call("BundleManager", "getBundleVersion", "{\"applicationname\":\"demo\",\"bundlename\":\"DemoBundle\"}").equals("ok 1.0");
    }

    private static String insertOrder(String key) throws InterruptedException {
        // Queues an upload entry locally; it reaches the cloud as a queue-entries record only with
        // a sync that uploads.
        return call("DataManager", "insertQueueUploadEntry", "{\"applicationname\":\"demo\",\"queuename\":\"orders\",\"entryKey\":\"" + key + "\",\"data\":{\"qty\":2}}");
    }

    @Test
    public void fullSyncBringsBundlesPoolsNamesLicenceAndMessages() throws Exception {
        // Uses the same three entries as the fixture's own, with one INFO message added.
        cloud.writeConfig("[{\"severity\":\"INFO\",\"text\":\"Welcome anna\"}]", "{\"groupid\":1,\"key\":\"c1\",\"timestamp\":100,\"value\":{\"name\":\"Ada\",\"age\":36}},"
                + "{\"groupid\":1,\"key\":\"c2\",\"timestamp\":200,\"value\":{\"name\":\"Bob\",\"age\":41}},"
                + "{\"groupid\":1,\"key\":\"c3\",\"timestamp\":200,\"value\":{\"name\":\"Cy\",\"age\":7}}");
        assertEquals("ok null", sync(1));

        // One bundle or entry a response: the cloud asked for further cycles until all had come.
        assertEquals(3, cloud.received("device-info").size());
        assertTrue(bundleArrived());
        // Bundle files land under the app's files folder, in the user's folder, then under
        // application id 1 and the bundle name, without the files folder of the cloud copy.
        Path files = RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("anna/bundles/1/DemoBundle");
        assertEquals("console.log('demo')", Files.readString(files.resolve("index.js")));
        assertEquals("logo", Files.readString(files.resolve("img/logo.txt")));
        assertEquals("[{\"poolname\":\"customers\",\"applicationname\":\"demo\",\"pooltype\":0}]",
                expectOk(call("DataManager", "listBusinessObjectPools", "{\"clientContext\":3}")));
        assertEquals("{\"name\":\"Ada\",\"age\":36}", expectOk(customer("c1")));
        // The object has three keys, one for each of the entries c1 to c3.
        assertEquals(3, json(call("DataManager", "queryBusinessObjects",
                "{\"boQuery\":" + quote("{\"applicationname\":\"demo\",\"poolname\":\"customers\"}") + "}")).getAsJsonObject().size());
        AppContext app = AppContext.getInstance();
        // Application names come from the applications list in cloud.json, looked up by id.
        assertEquals("demo", app.getAppName(1));
        assertEquals("operations", app.getAppName(0));
        // The barcode scanning licence values from cloud.json land in the app's settings.
        assertEquals("lic-7", app.getSettings().getBarcodeScanningLicenseKey());
        assertEquals("cust-7", app.getSettings().getBarcodeScanningLicenseCustomerId());
        // An INFO message goes to the log store, and from there to the cloud with the next sync.
        assertTrue(expectOk(call("DataManager", "countLogMessages", "{}")).matches("[1-9][0-9]*"));
        // Sync type 6 sends the stored log messages, so the INFO message shows up in the cloud's
        // client-errors records.
        assertEquals("ok null", sync(6));
        assertTrue(cloud.received("client-errors").stream().anyMatch(e -> e.get("additonal").getAsString().contains("Welcome anna")));

        // Only what is newer than the app's timestamps comes again: c1 changed without a newer
        // timestamp stays as it was, c4 comes.
        cloud.writeConfig("[]", "{\"groupid\":1,\"key\":\"c1\",\"timestamp\":100,\"value\":{\"name\":\"Changed\"}},"
                + "{\"groupid\":1,\"key\":\"c4\",\"timestamp\":300,\"value\":{\"name\":\"Dee\"}}");
        // Worked case: c1 keeps timestamp 100, so its changed value is not taken, while c4 at 300
        // is newer than anything stored and arrives.
        assertEquals("ok null", sync(1));
        assertEquals("{\"name\":\"Ada\",\"age\":36}", expectOk(customer("c1")));
        assertEquals("{\"name\":\"Dee\"}", expectOk(customer("c4")));
    }

    @Test
    public void eachSyncTypeTakesItsPartAndKeepsItsStatus() throws Exception {
        assertEquals("ok null", sync(4));                                   // bundles only
        assertTrue(bundleArrived());
        // Before any business object sync the pool is unknown to the app, so the query answers
        // with an error.
        assertTrue(customer("c1").startsWith("error "));
        // The order waits in the local queue; the syncs below show which types carry it up.
        expectOk(insertOrder("o1"));
        assertEquals("ok null", sync(5));                                   // business objects only
        assertEquals("{\"name\":\"Ada\",\"age\":36}", expectOk(customer("c1")));
        cloud.writeConfig("[]", "{\"groupid\":1,\"key\":\"c4\",\"timestamp\":300,\"value\":{\"name\":\"Dee\"}}");
        assertEquals("ok null", sync(3));                                   // download only
        assertEquals("{\"name\":\"Dee\"}", expectOk(customer("c4")));
        assertEquals("ok true", call("SyncManager", "isLastSyncSuccessful", "{\"syncType\":3}"));
        // Download only sends nothing up, so o1 has not reached the cloud.
        assertEquals(0, cloud.received("queue-entries").size());
        cloud.writeConfig("[]", "{\"groupid\":1,\"key\":\"c5\",\"timestamp\":400,\"value\":{\"name\":\"Eve\"}}");
        // Upload only sends o1 but fetches nothing, so c5, written just before, is still missing.
        assertEquals("ok null", sync(2));                                   // upload only
        assertEquals(1, cloud.received("queue-entries").size());
        assertEquals("ok null", customer("c5"));
        expectOk(insertOrder("o2"));
        // Queue entries only sends o2 as the second record and still fetches no entries.
        assertEquals("ok null", sync(6));                                   // queue entries only
        assertEquals(2, cloud.received("queue-entries").size());
        assertEquals("ok null", customer("c5"));

        // The status of each type, for the applications the app knew when the sync started.
        assertEquals("ok true", call("SyncManager", "isInitialSyncSuccessful", null));
        assertEquals("ok true", call("SyncManager", "isNetworkAvailable", null));
        // Type 1 has not run in this test, so its last sync does not read as successful yet.
        assertEquals("ok false", call("SyncManager", "isLastSyncSuccessful", "{\"syncType\":1}"));
        // before is taken just ahead of the sync, so the attempt and success times must fall
        // between it and now, with the attempt first.
        long before = System.currentTimeMillis();
        assertEquals("ok null", sync(1));
        assertEquals("ok true", call("SyncManager", "isLastSyncSuccessful", null));
        assertEquals("ok true", call("SyncManager", "isLastSyncSuccessful", "{\"syncType\":1}"));
        double attempt = json(call("SyncManager", "getLastSyncAttemptTimestamp", "{\"syncType\":1}")).getAsDouble();
        double success = json(call("SyncManager", "getLastSyncSuccessfulTimestamp", null)).getAsDouble();
        assertTrue(before <= attempt && attempt <= success && success <= System.currentTimeMillis());
    }

    @Test
    public void theDefaultsReachTheNextSync() throws Exception {
        // Writes two log messages apart, to be counted in the upload checks below.
        for (String key : new String[]{"first", "second"}) {
            // Rows of one millisecond go up together (ErrorMessageStore.listBundleItems), so the two differ.
            Thread.sleep(5);
            expectOk(call("LoggingManager", "writeLogMessage", "{\"otherKey\":\"" + key + "\",\"additional\":\"text\",\"errorSeverity\":4}"));
        }
        // These defaults apply to later syncs that set no options of their own.
        expectOk(call("SyncManager", "setDefaultSyncTimeout", "{\"syncTimeout\":33}"));
        expectOk(call("SyncManager", "setDefaultMaxNumLogMessageUploads", "{\"maxNumLogMessageUploads\":1}"));
        expectOk(call("SyncManager", "setDefaultSyncConnectTimeout", "{\"syncConnectTimeout\":5}"));
        assertEquals("ok null", sync(6));
        // The sync-start record carries 33, the value of setDefaultSyncTimeout, in its
        // syncConnectionTimeoutSeconds field, not the connect timeout of 5.
        assertEquals(33, cloud.received("sync-start").get(0).get("syncConnectionTimeoutSeconds").getAsInt());
        // A maxNumLogMessageUploads of 1 lets one message up per sync; the second follows with the
        // next sync.
        assertEquals(1, cloud.received("client-errors").size());
        assertEquals("ok null", sync(6));
        assertEquals(2, cloud.received("client-errors").size());

        // A cloud that takes the request and does not answer: the read timeout ends the sync.
        expectOk(call("SyncManager", "setDefaultSyncReadTimeout", "{\"syncReadTimeout\":1}"));
        // A ServerSocket bound to the old port never accepts, so the connection waits in its
        // backlog, nothing answers, and the 1-second read timeout ends the sync.
        int port = cloud.server.getPort();
        cloud.stop();
        try (ServerSocket silent = new ServerSocket(port)) {
            String answer = sync(6);
            assertEquals("SyncManagerApiStartSyncError", errorCode(answer));
            assertTrue(answer, errorMessage(answer).contains("timed out"));
            // A sync's own options come first; those it leaves out keep their defaults.
            expectOk(call("SyncManager", "setDefaultSyncReadTimeout", "{\"syncReadTimeout\":60}"));
            // syncOptions is a JSON string; its syncReadTimeout of 1 overrides the default of 60
            // for this sync only.
            answer = call("SyncManager", "startSync", "{\"syncType\":6,\"syncOptions\":" + quote("{\"syncReadTimeout\":1}") + "}");
            assertTrue(answer, errorMessage(answer).contains("timed out"));
        }
    }

    @Test
    public void failedSyncsReportTheCloudsErrorsAndCancel() throws Exception {
        // With no sync running there is nothing to cancel, so the call fails.
        assertEquals("CancelSyncError", errorCode(call("SyncManager", "cancelSync", null)));

        // An ERROR message of the cloud fails the sync and carries its text.
        cloud.writeConfig("[{\"severity\":\"ERROR\",\"text\":\"Account locked\"}]", "");
        String answer = sync(1);
        assertEquals("SyncManagerApiStartSyncError", errorCode(answer));
        assertTrue(answer, errorMessage(answer).contains("Account locked"));
        // The failed sync counts as the last sync, so it reads as unsuccessful.
        assertEquals("ok false", call("SyncManager", "isLastSyncSuccessful", null));

        // Another device takes anna's session: the app's token is refused with 403 and the text.
        cloud.writeConfig("[]", "");
        // loginElsewhere posts a login straight to the cloud for a second device and clears the
        // user's sessions, so the app's stored token no longer holds.
        cloud.loginElsewhere(CloudFixture.LOGIN.replace("dev-1", "dev-2").replace("}", ",\"clearUserSessions\":true}"));
        answer = sync(1);
        assertEquals("SyncManagerApiStartSyncError", errorCode(answer));
        assertTrue(answer, errorMessage(answer).contains("Invalid or expired session token"));

        // Cancel while the cloud holds the request.
        expectOk(call("SyncManager", "setDefaultSyncReadTimeout", "{\"syncReadTimeout\":5}"));
        int port = cloud.server.getPort();
        cloud.stop();
        // The silent socket on the old port holds the sync's request without answering, so the
        // sync stays in flight.
        try (ServerSocket silent = new ServerSocket(port)) {
            // The sync starts without blocking; Launcher.await reads its answer from started
            // later.
            BlockingQueue<String> started = Launcher.send(TestApp.reactContext().getNativeModule(ClientApiModule.class), START_SYNC);
            // accept returns once the sync's request has reached the socket, so the sync is known
            // to be waiting on the cloud.
            try (Socket request = silent.accept()) {
                // One sync at a time: another is refused while this one waits for the cloud.
                assertEquals("SyncManagerExecuteSyncError", errorCode(sync(6)));
                long cancelledAt = System.currentTimeMillis();
                assertEquals("ok null", call("SyncManager", "cancelSync", null));
                String result = Launcher.await(started, START_SYNC);
                // The cancel must end the sync well before the 5-second read timeout would have.
                assertTrue(System.currentTimeMillis() - cancelledAt < 5000);
                assertEquals("Sync cancelled by user.", errorMessage(result));
            }
        }
        // Once the cancelled sync has ended, a further cancel fails again.
        assertEquals("CancelSyncError", errorCode(call("SyncManager", "cancelSync", null)));
    }

    @Test
    public void aCancelledSyncSendsNoFurtherRequest() throws Exception {
        // Builds 300 entries, c0 to c299 with timestamps 1 to 300; at one entry per response the
        // sync needs hundreds of cycles, so it is still running when cancelled.
        StringBuilder entries = new StringBuilder("{\"groupid\":1,\"key\":\"c0\",\"timestamp\":1,\"value\":{}}");
        for (int i = 1; i < 300; i++) {
            entries.append(",{\"groupid\":1,\"key\":\"c").append(i).append("\",\"timestamp\":").append(i + 1).append(",\"value\":{}}");
        }
        cloud.writeConfig("[]", entries.toString());
        BlockingQueue<String> started = Launcher.send(TestApp.reactContext().getNativeModule(ClientApiModule.class), START_SYNC);
        // Waits until at least three request cycles are recorded, so the cancel lands mid-sync.
        while (cloud.received("device-info").size() < 3) {
            Thread.sleep(5);
        }
        assertEquals("ok null", call("SyncManager", "cancelSync", null));
        // Counts the cycles at the cancel, as the base for the bound below.
        int requests = cloud.received("device-info").size();
        String result = Launcher.await(started, START_SYNC);
        assertEquals("Sync cancelled by user.", errorMessage(result));
        // The next sync runs once the cancelled one has ended: one request of its own, and at most
        // the one that was in flight.
        assertEquals("ok null", sync(6));
        // Worked bound: with 5 requests at the cancel, at most 7 may be recorded, one in flight
        // plus the one of the sync(6) call.
        assertTrue(cloud.received("device-info").size() <= requests + 2);
    }
}
