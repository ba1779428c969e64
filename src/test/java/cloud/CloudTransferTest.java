/*
 * Tests three kinds of transfer between the client API and a local cloud fixture: integration
 * calls, blobs (upload, download, delete and queued blob requests) and queue upload entries. Each
 * test gets a new CloudFixture that is started and logged in, then runs a first sync, and the
 * fixture is stopped afterwards. Requests go through CloudFixture.call and come back as "ok
 * <value>" strings or errors, which expectOk, json, errorCode and errorMessage unpack. Each test
 * checks two things: what the client answers, and what the fixture recorded as received or holds
 * in its blob folder. Paths and field names must therefore match on both sides.
 */
package cloud;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import static cloud.CloudFixture.call;
import static cloud.CloudFixture.errorCode;
import static cloud.CloudFixture.errorMessage;
import static cloud.CloudFixture.expectOk;
import static cloud.CloudFixture.json;
import static cloud.CloudFixture.quote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Integration calls, blobs and queue entries through the client API against the replacement cloud. */
@RunWith(RobolectricTestRunner.class)
public class CloudTransferTest {

    /**
     * Created anew for each test; setUp and tearDown own its whole lifetime.
     */
    private CloudFixture cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudFixture();
        // Runs before any client call in the test, so every request below is made as the logged-in
        // user against this fixture.
        cloud.startAndLogin();
        // The first sync brings the application names the calls below use.
        expectOk(call("SyncManager", "startSync", "{\"syncType\":4}"));
    }

    @After
    public void tearDown() {
        // Runs after each test whether it passed or failed, so one test's fixture never outlives
        // it.
        cloud.stop();
    }

    /**
     * Builds the shared JSON fields of one blob and splices the filename in unescaped, so it must
     * not contain quotes; blob("a.txt") is stored by the fixture at blobs/1/docs/notes/a.txt, as
     * the asserts below show.
     */
    private static String blob(String filename) {
        return "\"applicationname\":\"demo\",\"containername\":\"docs\",\"path\":\"notes\",\"filename\":\"" + filename + "\"";
    }

    @Test
    public void integrationCallsComeBackWithTheCloudsAnswer() throws Exception {
        // The echo integration answers with the request's payload, parameters and thingId inside
        // responseObject; responseKey names the slot this call gets in a multi-call result.
        String one = "{\"applicationname\":\"demo\",\"integrationInName\":\"echo\",\"thingId\":7,\"payload\":{\"qty\":3},"
                + "\"parameters\":{\"mode\":\"fast\"},\"responseKey\":\"first\"}";
        // integrationCallDatas is a JSON array passed as a quoted string, which is why quote()
        // wraps the brackets instead of nesting a raw array.
        JsonObject result = json(call("SyncManager", "callIntegrationWithAppname", "{\"integrationCallDatas\":" + quote("[" + one + "]") + "}"))
                .getAsJsonObject().getAsJsonObject("integrationCallResult");
        assertFalse(result.get("hasError").getAsBoolean());
        JsonObject response = result.getAsJsonObject("responseObject");
        assertEquals("{\"qty\":3}", response.get("payload").toString());
        assertEquals("fast", response.getAsJsonObject("parameters").get("mode").getAsString());
        assertEquals(7, response.get("thingId").getAsInt());

        // An unknown integration does not fail the whole call: its own slot carries hasError and a
        // message naming application 1, the id the demo name resolves to.
        String unknown = "{\"applicationname\":\"demo\",\"integrationInName\":\"missing\",\"payload\":1,\"responseKey\":\"second\"}";
        JsonObject results = json(call("SyncManager", "callIntegrationsWithAppname", "{\"integrationCallDatas\":" + quote("[" + one + "," + unknown + "]") + "}"))
                .getAsJsonObject().getAsJsonObject("integrationCallResults");
        assertEquals("{\"qty\":3}", results.getAsJsonObject("first").getAsJsonObject("responseObject").get("payload").toString());
        assertTrue(results.getAsJsonObject("second").get("hasError").getAsBoolean());
        assertEquals("No integration missing in application 1", results.getAsJsonObject("second").get("errorMessage").getAsString());
        // The count of 3 is one call from the single request plus two from the batch, so the call
        // to the unknown integration was still sent to the fixture.
        assertEquals(3, cloud.received("integration-calls").size());

        // Version 1 calls for the current application (the main bundle's, 0), which has no integrations.
        String answer = com.ixlalix.operations.TestApp.call("SyncManager", 1, "callIntegration", "{\"integrationInName\":\"echo\",\"payload\":1}");
        // The failure comes back as an error answer carrying code and message, not as an ok result
        // with hasError.
        assertEquals("SyncManagerApiCallIntegrationsError", errorCode(answer));
        assertEquals("No integration echo in application 0", errorMessage(answer));
    }

    @Test
    public void blobsGoUpComeDownAndAreDeleted() throws Exception {
        // The blobEntry is passed as a quoted JSON string carrying mimeType, metaData and base64
        // data; the fixture writes the decoded bytes, which the read below checks.
        expectOk(call("SyncManager", "uploadBlob", "{\"blobEntry\":" + quote("{" + blob("a.txt") + ",\"mimeType\":\"text/plain\","
                + "\"metaData\":{\"by\":\"anna\"},\"base64Data\":\"aGVsbG8=\"}") + "}"));
        assertEquals("hello", Files.readString(cloud.dir.resolve("blobs/1/docs/notes/a.txt")));
        // Places a second blob straight into the fixture's store, in a subfolder, so that only the
        // path-wide download can bring it to the client.
        Files.createDirectories(cloud.dir.resolve("blobs/1/docs/notes/old"));
        Files.writeString(cloud.dir.resolve("blobs/1/docs/notes/old/b.txt"), "bee");

        // With asBase64 true the content comes back encoded, together with the mimeType and
        // metaData kept from the upload.
        JsonObject a = json(call("SyncManager", "downloadBlob", "{" + blob("a.txt") + ",\"asBase64\":true}")).getAsJsonObject();
        assertEquals("aGVsbG8=", a.get("base64Data").getAsString());
        assertEquals("text/plain", a.get("mimeType").getAsString());
        assertEquals("anna", a.getAsJsonObject("metaData").get("by").getAsString());
        // The whole path: b.txt comes too.
        expectOk(call("SyncManager", "downloadBlobs", "{\"applicationname\":\"demo\",\"containername\":\"docs\",\"path\":\"notes\"}"));
        // DataManager.getBlob reads the client's local copy, so this proves that downloadBlobs
        // also fetched the subfolder's file; the value is the base64 form of the text written
        // above.
        assertEquals("YmVl", json(call("DataManager", "getBlob", "{\"applicationname\":\"demo\",\"containername\":\"docs\","
                + "\"path\":\"notes/old\",\"filename\":\"b.txt\",\"asBase64\":true}")).getAsJsonObject().get("base64Data").getAsString());

        // A request kept by the DataManager goes with synchronizeBlobRequests and is done after it.
        Files.writeString(cloud.dir.resolve("blobs/1/docs/notes/old/b.txt"), "bees");
        // Moves the cloud file's modification time a minute ahead, so it is newer than the copy
        // the client downloaded before.
        Files.setLastModifiedTime(cloud.dir.resolve("blobs/1/docs/notes/old/b.txt"), java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() + 60000));
        // The request is only stored by the DataManager; nothing is fetched until
        // synchronizeBlobRequests runs.
        expectOk(call("DataManager", "addBlobRequest", "{\"blobRequests\":" + quote("[{\"blobRequestType\":1,\"applicationname\":\"demo\","
                + "\"containername\":\"docs\",\"path\":\"notes/old\",\"filename\":\"b.txt\"}]") + "}"));
        // The count goes from 1 to 0 across the synchronize, showing the stored request is
        // consumed once it has run.
        assertEquals("ok 1", call("DataManager", "countBlobRequests", "{\"applicationname\":\"demo\"}"));
        expectOk(call("SyncManager", "synchronizeBlobRequests", "{}"));
        assertEquals("ok 0", call("DataManager", "countBlobRequests", "{\"applicationname\":\"demo\"}"));
        // The local copy now holds the rewritten content, in base64 form.
        assertEquals("YmVlcw==", json(call("DataManager", "getBlob", "{\"applicationname\":\"demo\",\"containername\":\"docs\","
                + "\"path\":\"notes/old\",\"filename\":\"b.txt\",\"asBase64\":true}")).getAsJsonObject().get("base64Data").getAsString());

        // Deletes the blob; the check below confirms the fixture's file is gone.
        expectOk(call("SyncManager", "deleteBlob", "{" + blob("a.txt") + ",\"deleteFromLocalBlobStorage\":true}"));
        assertFalse(Files.exists(cloud.dir.resolve("blobs/1/docs/notes/a.txt")));
        // Downloading the deleted blob answers with the download error code.
        assertEquals("SyncManagerApiDownloadBlobError", errorCode(call("SyncManager", "downloadBlob", "{" + blob("a.txt") + "}")));
    }

    @Test
    public void queueEntriesGoUpAndAreRemovedOnTheAck() throws Exception {
        // o1 and o2 go to queue orders and o3 to returns, all with the same partition and data.
        for (String key : new String[]{"o1", "o2", "o3"}) {
            expectOk(call("DataManager", "insertQueueUploadEntry", "{\"applicationname\":\"demo\",\"queuename\":\"" + (key.equals("o3") ? "returns" : "orders")
                    + "\",\"entryKey\":\"" + key + "\",\"partitionKey\":\"p\",\"data\":{\"qty\":2}}"));
        }
        String orders = "{\"applicationname\":\"demo\",\"queuename\":\"orders\"}";
        // The filter limits this upload to the returns queue, so both orders entries stay pending,
        // as the count of 2 shows.
        expectOk(call("SyncManager", "uploadQueueEntries", "{\"filters\":" + quote("[{\"applicationname\":\"demo\",\"queuename\":\"returns\"}]") + "}"));
        assertEquals("ok 2", call("DataManager", "countQueueUploadEntries", orders));
        // The body the fixture receives uses queueName, entryKey and value, not the client's field
        // names.
        JsonObject sent = cloud.received("queue-entries").get(0);
        assertEquals("returns", sent.get("queueName").getAsString());
        assertEquals("o3", sent.get("entryKey").getAsString());
        assertEquals("{\"qty\":2}", sent.get("value").toString());

        // One entry a sync by the default; syncUntilEmpty repeats the sync until none is left.
        expectOk(call("SyncManager", "setDefaultMaxNumQueueEntryUploads", "{\"maxNumQueueEntryUploads\":1}"));
        expectOk(call("SyncManager", "uploadQueueEntries", "{}"));
        assertEquals("ok 1", call("DataManager", "countQueueUploadEntries", orders));
        // Adds o4, with no partitionKey, so that two entries are pending again.
        expectOk(call("DataManager", "insertQueueUploadEntry", "{\"applicationname\":\"demo\",\"queuename\":\"orders\",\"entryKey\":\"o4\",\"data\":1}"));
        expectOk(call("SyncManager", "uploadQueueEntries", "{\"syncUntilEmpty\":true}"));
        assertEquals("ok 0", call("DataManager", "countQueueUploadEntries", orders));
        // 4 received: o3, then one orders entry, then the two sent by syncUntilEmpty.
        assertEquals(4, cloud.received("queue-entries").size());
    }
}
