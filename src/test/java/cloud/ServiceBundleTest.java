/*
 * Tests service bundles and external services through the ServiceManager client API on a
 * BundleCloud fixture. setUp syncs and starts the Shop bundle, so bundle lookups run in that
 * application. Script functions answer as "ok <value>" strings, or as error codes that name the
 * kind of failure. The tests also cover what scripts can reach: the DataManager, the console on
 * System.out, queue entries and image helpers. png and image turn bitmaps into base64 JSON strings
 * and back.
 */
package cloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static cloud.BundleCloud.call;
import static cloud.BundleCloud.startBundle;
import static cloud.BundleCloud.sync;
import static cloud.CloudFixture.errorCode;
import static cloud.CloudFixture.expectOk;
import static cloud.CloudFixture.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Service bundles and external services through the ServiceManager client API, with the globals scripts get. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBundleTest {

    /**
     * Created by BundleCloud.start in setUp and stopped after each test.
     */
    private CloudFixture cloud;

    @Before
    public void setUp() throws Exception {
        cloud = BundleCloud.start();
        sync(1);
        // Service bundles are looked up in the current bundle's application.
        startBundle("Shop");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Puts params in verbatim as raw JSON, or leaves the field out when null;
     * callFunction("Calc","add","[2,3]") sends
     * {"bundlename":"Calc","functionname":"add","params":[2,3]}.
     */
    private static String callFunction(String bundlename, String functionname, String params) throws InterruptedException {
        return call("ServiceManager", "callFunction", "{\"bundlename\":\"" + bundlename + "\",\"functionname\":\"" + functionname + "\""
                + (params != null ? ",\"params\":" + params : "") + "}");
    }

    /**
     * Fills a width×height ARGB bitmap with one color and encodes it as lossless PNG, so exact
     * pixels survive. It is then base64-encoded without line breaks and quoted, so it can go
     * straight into a params array.
     */
    private static String png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return "\"" + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP) + "\"";
    }

    /**
     * expectOk strips the ok prefix, then the base64 is decoded to bytes and the bytes to a
     * Bitmap; BitmapFactory returns null if the bytes are not an image.
     */
    private static Bitmap image(String answer) {
        byte[] bytes = Base64.decode(expectOk(answer), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void aFunctionOfTheBundlesScriptsRunsWithItsParameters() throws Exception {
        assertEquals("ok 5", callFunction("Calc", "add", "[2,3]"));
        // twice (data.js) calls add (math.js).
        assertEquals("ok 8", callFunction("Calc", "twice", "[4]"));
        // An object parameter passes through to the script, and an object comes back as JSON.
        JsonObject area = json(callFunction("Calc", "area", "[{\"w\":2,\"h\":3}]")).getAsJsonObject();
        assertEquals(6, area.get("area").getAsInt());

        // One error code per failure kind: the script throws, no such bundle, a bundle without its
        // file, and params that are not an array.
        assertEquals("SCRIPT_EXECUTION_ERROR", errorCode(callFunction("Calc", "fail", null)));
        assertEquals("BUNDLE_NOT_FOUND", errorCode(callFunction("Nowhere", "add", null)));
        assertEquals("BUNDLE_FILE_NOT_FOUND", errorCode(callFunction("Wallet", "add", null)));
        assertEquals("INVALID_METHOD_PARAMS", errorCode(callFunction("Calc", "add", "2")));
    }

    @Test
    public void anExternalServiceStartsAndStopsByItsPackage() throws Exception {
        // paramsAsJSON is a string holding JSON, hence the escaped quotes inside it.
        assertEquals("ok null", call("ServiceManager", "startService", "{\"serviceName\":\"scan\",\"packageName\":\"com.example.scan\",\"paramsAsJSON\":\"{\\\"mode\\\":1}\"}"));
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Robolectric records started services instead of running them; each is taken once, in
        // order.
        Intent started = application.getNextStartedService();
        assertEquals("com.example.scan", started.getAction());
        assertEquals("com.example.scan", started.getPackage());
        // The caller's params reach the service with clientPackageName added.
        assertEquals("{\"mode\":1,\"clientPackageName\":\"com.ixlalix.operations.serviceos\"}", started.getStringExtra("paramsAsJSON"));

        assertEquals("ok null", call("ServiceManager", "stopService", "{\"serviceName\":\"scan\"}"));
        assertEquals("com.example.scan", application.getNextStoppedService().getPackage());
        // A second stop of the same name records no stop intent; its answer is not checked.
        call("ServiceManager", "stopService", "{\"serviceName\":\"scan\"}");
        assertNull(application.getNextStoppedService());
    }

    @Test
    public void scriptsUseTheDataManagerAndTheConsole() throws Exception {
        // Script console output goes to System.out here, so it is swapped to capture it and
        // restored in finally, even if the call throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        String user;
        try {
            user = callFunction("Calc", "greet", "[\"bob\"]");
        } finally {
            System.setOut(out);
        }
        // greet returns the logged-in user's name while printing its greeting.
        assertEquals("ok anna", user);
        assertTrue(printed.toString().contains("hello bob"));

        // remember stores the value under the key through the DataManager and returns it; reading
        // the bundle context data gives the same JSON.
        assertEquals("{\"a\":[1,2]}", expectOk(callFunction("Calc", "remember", "[\"k\",{\"a\":[1,2]}]")));
        assertEquals("{\"a\":[1,2]}", expectOk(call("DataManager", "getBundleContextData", "{\"key\":\"k\"}")));
        // customers returns all records keyed by id, their count, and one looked up on its own.
        JsonObject customers = json(callFunction("Calc", "customers", null)).getAsJsonObject();
        assertEquals(3, customers.getAsJsonObject("all").size());
        assertEquals("Bob", customers.getAsJsonObject("all").getAsJsonObject("c2").get("name").getAsString());
        assertEquals(3, customers.get("count").getAsInt());
        assertEquals("Cy", customers.getAsJsonObject("cy").get("name").getAsString());

        // A queue entry from a script goes to the cloud as the script's value.
        assertEquals("ok null", callFunction("Calc", "enqueue", "[3]"));
        // A script's queue entry reaches the fixture only when an upload runs.
        expectOk(call("SyncManager", "uploadQueueEntries", "{}"));
        JsonObject sent = cloud.received("queue-entries").get(0);
        assertEquals("orders", sent.get("queueName").getAsString());
        assertEquals("{\"qty\":3}", sent.get("value").toString());
    }

    @Test
    public void scriptsResizeAndMergeImages() throws Exception {
        Bitmap resized = image(callFunction("Calc", "shrink", "[" + png(3, 4, Color.RED) + "]"));
        assertEquals(2, resized.getWidth());
        assertEquals(1, resized.getHeight());

        // Side by side with 2 pixels after each, as tall as the tallest.
        Bitmap merged = image(callFunction("Calc", "join", "[" + png(3, 4, Color.RED) + "," + png(5, 2, Color.BLUE) + "]"));
        // 3 + 2 gap + 5 + 2 gap = 12 wide, and the height is max(4, 2) = 4.
        assertEquals(12, merged.getWidth());
        assertEquals(4, merged.getHeight());
        assertEquals(Color.RED, merged.getPixel(0, 3));
        // x = 3 lies in the gap after the red image.
        assertEquals(Color.TRANSPARENT, merged.getPixel(3, 0));
        // The blue image starts at x = 5 (3 + 2); at y = 2 it is already below its 2 rows, so that
        // pixel is transparent.
        assertEquals(Color.BLUE, merged.getPixel(5, 1));
        assertEquals(Color.TRANSPARENT, merged.getPixel(5, 2));
        // An empty image string answers ok null instead of an error.
        assertEquals("ok null", callFunction("Calc", "join", "[\"\"]"));
    }
}
