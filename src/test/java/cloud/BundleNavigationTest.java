/*
 * Robolectric tests that drive bundle, flow and module navigation through the client API using
 * BundleCloud's static helpers. Each test gets a fresh fixture from setUp, may edit bundle.json
 * files under cloud.dir, runs sync(4), and then issues calls named by manager and method with JSON
 * parameters. Answers are strings of the form "ok value" or an error whose code errorCode
 * extracts, and shown() describes what is displayed. A ReactContext taken from
 * TestApp.reactContext() right after a start identifies that bundle instance, and events(context)
 * lists, cumulatively, the events it received, so resumes and module events are checked on the
 * right instance.
 */
package cloud;

import com.facebook.react.bridge.ReactContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixlalix.operations.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static cloud.BundleCloud.call;
import static cloud.BundleCloud.callTrigger;
import static cloud.BundleCloud.events;
import static cloud.BundleCloud.shown;
import static cloud.BundleCloud.startBundle;
import static cloud.BundleCloud.sync;
import static cloud.CloudFixture.errorCode;
import static cloud.CloudFixture.errorMessage;
import static cloud.CloudFixture.expectOk;
import static cloud.CloudFixture.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Bundles, flows and modules brought by a sync, navigated through the client API as the JavaScript does. */
@RunWith(RobolectricTestRunner.class)
public class BundleNavigationTest {

    /**
     * Expected shown() texts for the main bundle and for Shop; a description lists the bundle
     * name, its configuration, context data, listener and trigger where present, and the pending
     * push-data count.
     */
    private static final String MAIN = "OperationsMainBundle {numPendingPushDataMessages=0}";
    private static final String SHOP = "Shop {configuration={color=blue, size=L}, numPendingPushDataMessages=0}";
    /**
     * The two events a bundle's context receives when it becomes current again after the bundles
     * it called end: an empty finishedTrigger, then resumeBundle with null.
     */
    private static final List<String> RESUMED = List.of("finishedTrigger={}", "resumeBundle=null");

    /**
     * Created anew before each test and stopped after it; its dir is the served bundle tree that
     * tests edit before syncing.
     */
    private CloudFixture cloud;

    @Before
    public void setUp() throws Exception {
        cloud = BundleCloud.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Passing null sends no parameters, so the BundleManager method works on the current bundle;
     * for example getBundleVersion with null answers Shop's "1.0" while Shop is shown. The name is
     * pasted into the JSON unescaped, so it must contain no quote.
     */
    private static String bundle(String method, String bundlename) throws InterruptedException {
        return call("BundleManager", method, bundlename == null ? null : "{\"applicationname\":\"demo\",\"bundlename\":\"" + bundlename + "\"}");
    }

    /**
     * Parses the listMainMenuBundles answer and keeps each entry's bundlename in answer order, so
     * a caller's assertEquals also checks the menu order.
     */
    private static List<String> mainMenu() throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (JsonElement bundle : json(call("BundleManager", "listMainMenuBundles", null)).getAsJsonArray()) {
            names.add(bundle.getAsJsonObject().get("bundlename").getAsString());
        }
        return names;
    }

    @Test
    public void theMainMenuStartsABundleWithItsParentsConfiguration() throws Exception {
        sync(4);
        assertEquals(List.of("Shop", "Order", "DemoBundle", "Wallet"), mainMenu());
        // The autostart bundle is read as a JSON object; Wallet is also a main-menu entry.
        assertEquals("Wallet", json(call("BundleManager", "getAutostartBundle", null)).getAsJsonObject().get("bundlename").getAsString());

        assertEquals("ok null", startBundle("Shop"));
        assertEquals(SHOP, shown());
        // A bundle on the call stack is no main-menu entry.
        assertEquals(List.of("Order", "DemoBundle", "Wallet"), mainMenu());
        // With Shop current, a null name reads Shop's version and version info, while an explicit
        // name reads another bundle's; an unknown name answers ok null rather than an error.
        assertEquals("ok 1.0", bundle("getBundleVersion", null));
        assertEquals("ok first shop", bundle("getBundleVersionInfo", null));
        assertEquals("ok third wallet", bundle("getBundleVersionInfo", "Wallet"));
        assertEquals("ok null", bundle("getBundleVersion", "Nowhere"));
        // Shop runs from its own directory under the synced bundles tree.
        assertTrue(expectOk(call("BundleManager", "getCurrentBundleFilePath", null)).endsWith("/anna/bundles/1/Shop"));
        String triggers = expectOk(call("BundleManager", "listTriggers", null));
        // Shop's listed triggers include one whose callBundle is Checkout, the bundle that the
        // checkout trigger opens in a later test.
        assertTrue(triggers, triggers.contains("\"callBundle\":\"Checkout\""));

        // Neither failed start changes what is shown: Nowhere does not exist, and Base exists but
        // has no executable file.
        assertEquals("BundleManagerNonExistentBundleError", errorCode(startBundle("Nowhere")));
        assertEquals("BundleManagerNoExecutableBundleFileFoundError", errorCode(startBundle("Base")));
        assertEquals(SHOP, shown());
    }

    @Test
    public void aDerivedBundleWithoutFilesOfItsOwnRunsFromItsParentsFile() throws Exception {
        Path shop = cloud.dir.resolve("bundles/demo/Shop");
        Files.delete(shop.resolve("files/index.android.bundle"));
        // Deleting the file and removing its quoted name from bundle.json leaves Shop declaring no
        // file of its own; after the sync it still starts and shows the same description.
        Files.writeString(shop.resolve("bundle.json"), Files.readString(shop.resolve("bundle.json")).replace("\"index.android.bundle\"", ""));
        sync(4);
        assertEquals("ok null", startBundle("Shop"));
        assertEquals(SHOP, shown());
    }

    @Test
    public void triggersStartTheListenerThatMatchesAndCallsUnwind() throws Exception {
        sync(4);
        // The main bundle's context is kept so the later finishAll and finish can be checked
        // against the events it gets.
        ReactContext main = TestApp.reactContext();
        startBundle("Shop");
        ReactContext shop = TestApp.reactContext();
        // The checkout trigger opens Checkout's start listener with the given context data and
        // records the trigger name.
        assertEquals("ok null", callTrigger("checkout", "{\"qty\":\"2\"}"));
        assertEquals("Checkout {configuration={}, contextData={qty=2}, listener=start, numPendingPushDataMessages=0, trigger=checkout}", shown());
        // Going back resumes the same Shop context, which gets exactly the RESUMED pair.
        assertEquals("ok null", call("BundleManager", "callPrevious", null));
        assertEquals(SHOP, shown());
        assertEquals(RESUMED, events(shop));

        // Each failure leaves Shop shown: refund without its mandatory amount matches no listener,
        // pay with empty data matches more than one, nothing names no trigger, ghost fails calling
        // its component, and callBundle fails on a missing listener name and on empty data for
        // refund.
        assertEquals("ComponentManagerCallTriggerFailureNoMatchingListenerError", errorCode(callTrigger("refund", null)));
        assertEquals("ComponentManagerCallTriggerFailureMultipleTargetsError", errorCode(callTrigger("pay", "{}")));
        assertEquals("ComponentManagerCallTriggerNoMatchingTriggerError", errorCode(callTrigger("nothing", null)));
        assertEquals("ComponentManagerCallComponentFailureError", errorCode(callTrigger("ghost", null)));
        assertEquals("ComponentManagerTargetListenerNotFoundError", errorCode(call("BundleManager", "callBundle", "{\"bundlename\":\"Wallet\",\"targetListenername\":\"nope\"}")));
        assertEquals("ComponentManagerContextDataMismatchError", errorCode(call("BundleManager", "callBundle", "{\"bundlename\":\"Wallet\",\"targetListenername\":\"refund\",\"contextData\":{}}")));
        assertEquals(SHOP, shown());

        // Of the two payment listeners only Checkout's takes no context data.
        assertEquals("ok null", callTrigger("pay", null));
        assertEquals("Checkout {configuration={}, listener=payment, numPendingPushDataMessages=0, trigger=pay}", shown());
        assertEquals("ok null", call("BundleManager", "callBundle", "{\"bundlename\":\"Wallet\",\"targetListenername\":\"refund\",\"contextData\":{\"amount\":\"7\"}}"));
        assertEquals("Wallet {configuration={}, contextData={amount=7}, listener=refund, numPendingPushDataMessages=0}", shown());
        // From Wallet, called over Checkout over Shop, finishAll returns straight to the main
        // bundle, whose context gets one RESUMED pair.
        assertEquals("ok null", call("BundleManager", "finishAll", null));
        assertEquals(MAIN, shown());
        assertEquals(RESUMED, events(main));

        startBundle("Shop");
        assertEquals("ok null", callTrigger("refund", "{\"amount\":\"5\"}"));
        assertEquals("Wallet {configuration={}, contextData={amount=5}, listener=refund, numPendingPushDataMessages=0, trigger=refund}", shown());
        // listListeners shows refund belongs to Wallet and that its amount field is mandatory,
        // which is why refund with no data failed earlier.
        JsonObject refund = json(call("BundleManager", "listListeners", "{\"listenername\":\"refund\"}")).getAsJsonObject().getAsJsonObject("refund");
        assertEquals("Wallet", refund.get("bundlename").getAsString());
        assertTrue(refund.getAsJsonObject("amount").get("isMandatory").getAsBoolean());
        // A bundle that ends goes back past its callers to the main bundle.
        assertEquals("ok null", call("BundleManager", "finish", null));
        assertEquals(MAIN, shown());
        // Events accumulate, so the main context now holds the pair from finishAll followed by the
        // pair from this finish.
        assertEquals(List.of("finishedTrigger={}", "resumeBundle=null", "finishedTrigger={}", "resumeBundle=null"), events(main));
    }

    @Test
    public void theAutostartBundleStartsAfterTheInitialSyncAndRestartsAnew() throws Exception {
        // Before any sync there is no autostart bundle to handle, so the call fails; after the
        // sync Wallet starts.
        assertEquals("BundleManagerApiAutoStartBundleError", errorCode(call("BundleManager", "handleAutostartBundle", null)));
        sync(4);
        assertEquals("ok null", call("BundleManager", "handleAutostartBundle", null));
        assertEquals("Wallet {configuration={}, numPendingPushDataMessages=0}", shown());

        ReactContext before = TestApp.reactContext();
        assertEquals("ok null", call("BundleManager", "restartCurrentBundle", null));
        assertEquals("Wallet {configuration={}, numPendingPushDataMessages=0}", shown());
        // A restart shows the same description but builds a new React context.
        assertNotSame(before, TestApp.reactContext());
    }

    @Test
    public void anUpdateWaitsForTheClientApiToCommitIt() throws Exception {
        sync(4);
        startBundle("Shop");
        ReactContext shop = TestApp.reactContext();
        Path header = cloud.dir.resolve("bundles/demo/Shop/bundle.json");
        // Raising the timestamp from 1200 to 5000 and the version to 2.0 makes the next sync see
        // an update; the two added flags keep it pending until the client API commits it and send
        // a notification event.
        Files.writeString(header, Files.readString(header).replace("\"timestamp\": 1200", "\"timestamp\": 5000")
                .replace("\"version\": \"1.0\"", "\"version\": \"2.0\", \"activateUpdatesByClientApi\": true, \"emitBundleUpdateNotificationEvent\": true"));
        sync(4);
        // The running Shop context gets the notification with the new version; versionInfo stays
        // "first shop" because the edit did not touch it.
        assertEquals(List.of("onBundleUpdateNotification={title=Shop, version=2.0, versionInfo=first shop}"), events(shop));
        assertEquals("ok true", bundle("isBundleUpdateAvailable", null));
        assertEquals("ok 2.0", bundle("getBundleUpdateVersion", null));
        assertEquals("ok 1.0", bundle("getBundleVersion", "Shop"));
        // The pending notification is handed out once; asking again answers null.
        assertEquals("2.0", json(call("BundleManager", "getBundleUpdateNotification", null)).getAsJsonObject().get("version").getAsString());
        assertEquals("ok null", call("BundleManager", "getBundleUpdateNotification", null));

        assertEquals("ok null", bundle("commitBundleUpdate", null));
        assertEquals("ok false", bundle("isBundleUpdateAvailable", null));
        // Once committed nothing is pending, so a second commit fails.
        assertEquals("BundleManagerCommitBundleUpdateError", errorCode(bundle("commitBundleUpdate", null)));
        // The running bundle keeps its version until it restarts.
        assertEquals("ok 1.0", bundle("getBundleVersion", "Shop"));
        // Only the restart picks up the committed 2.0.
        call("BundleManager", "restartCurrentBundle", null);
        assertEquals("ok 2.0", bundle("getBundleVersion", "Shop"));
    }

    @Test
    public void aFlowStepsOnByItsScriptsAndPassesItsContextData() throws Exception {
        sync(4);
        startBundle("Shop");
        ReactContext shop = TestApp.reactContext();
        // The global key next steers the flow's condition script: "pay" here, later "boom" to make
        // it throw.
        call("DataManager", "setGlobalContextData", "{\"key\":\"next\",\"contextData\":\"pay\"}");
        assertEquals("ok null", callTrigger("order", "{\"qty\":\"1\"}"));
        assertEquals("Checkout {configuration={}, contextData={qty=1}, listener=start, numPendingPushDataMessages=0}", shown());
        // Starting the flow left "pick" under the global key pre; after callNext the key post
        // holds "pick" too.
        assertEquals("ok \"pick\"", call("DataManager", "getGlobalContextData", "{\"key\":\"pre\"}"));
        // The context of the flow's first step, Checkout, which gets the RESUMED pair when Wallet
        // goes back.
        ReactContext pick = TestApp.reactContext();

        // The condition script names the next step; the step renames qty to count for its listener.
        assertEquals("ok null", call("BundleManager", "callNext", "{\"contextData\":{\"qty\":\"2\"}}"));
        assertEquals("ok \"pick\"", call("DataManager", "getGlobalContextData", "{\"key\":\"post\"}"));
        assertEquals("Wallet {configuration={}, contextData={count=2}, listener=payment, numPendingPushDataMessages=0}", shown());
        assertEquals("ok null", call("BundleManager", "callPrevious", null));
        assertEquals("Checkout {configuration={}, contextData={qty=1}, listener=start, numPendingPushDataMessages=0}", shown());
        assertEquals(RESUMED, events(pick));

        // A condition script that throws leaves the flow where it is.
        call("DataManager", "setGlobalContextData", "{\"key\":\"next\",\"contextData\":\"boom\"}");
        // The failed step keeps Checkout with its original qty=1 data, not the 3 passed in.
        String answer = call("BundleManager", "callNext", "{\"contextData\":{\"qty\":\"3\"}}");
        assertTrue(answer, errorMessage(answer).contains("no step"));
        assertEquals("Checkout {configuration={}, contextData={qty=1}, listener=start, numPendingPushDataMessages=0}", shown());

        call("DataManager", "setGlobalContextData", "{\"key\":\"next\",\"contextData\":\"pay\"}");
        // With next back to "pay", the step goes to Wallet with qty 3 renamed to count=3.
        call("BundleManager", "callNext", "{\"contextData\":{\"qty\":\"3\"}}");
        assertEquals("Wallet {configuration={}, contextData={count=3}, listener=payment, numPendingPushDataMessages=0}", shown());
        // The app goes to the background and comes back while the flow runs.
        BundleCloud.activity.pause().resume();
        // The last step done, the flow's caller comes back.
        assertEquals("ok null", call("BundleManager", "callNext", null));
        assertEquals(SHOP, shown());
        assertEquals(RESUMED, events(shop));
    }

    @Test
    public void aFlowStartedFromTheMainMenuStepsOnAsWhenTriggered() throws Exception {
        // The main menu hands on no context data: the first step's listener takes none.
        Path header = cloud.dir.resolve("bundles/demo/Order/bundle.json");
        // Order's header now points its first call at the payment listener instead of start.
        Files.writeString(header, Files.readString(header).replace("\"callTarget\": \"start\"", "\"callTarget\": \"payment\""));
        sync(4);
        call("DataManager", "setGlobalContextData", "{\"key\":\"next\",\"contextData\":\"pay\"}");
        // Starting Order from the menu shows the flow's first step, Checkout's payment listener,
        // with no trigger recorded.
        assertEquals("ok null", startBundle("Order"));
        assertEquals("Checkout {configuration={}, listener=payment, numPendingPushDataMessages=0}", shown());
        assertEquals("ok null", call("BundleManager", "callNext", "{\"contextData\":{\"qty\":\"2\"}}"));
        assertEquals("Wallet {configuration={}, contextData={count=2}, listener=payment, numPendingPushDataMessages=0}", shown());
        // A restart starts the flow anew from its first step.
        assertEquals("ok null", call("BundleManager", "restartCurrentBundle", null));
        assertEquals("Checkout {configuration={}, listener=payment, numPendingPushDataMessages=0}", shown());
        assertEquals("ok null", call("BundleManager", "callNext", "{\"contextData\":{\"qty\":\"2\"}}"));
        // The second callNext after Wallet ends the flow; its caller was the main menu, so the
        // main bundle is shown.
        assertEquals("ok null", call("BundleManager", "callNext", null));
        assertEquals(MAIN, shown());
    }

    @Test
    public void modulesOfTheCurrentBundleHearTheModuleEvents() throws Exception {
        sync(4);
        startBundle("Shop");
        ReactContext shop = TestApp.reactContext();
        // startMainModule and popModule each send one event to Shop's context, the pop with one
        // instance to pop.
        assertEquals("ok null", call("ModuleManager", "startMainModule", null));
        assertEquals("ok null", call("ModuleManager", "popModule", null));
        // No module opened: nothing to pop to.
        assertEquals("ok null", call("ModuleManager", "popToTop", null));
        assertEquals(List.of("mainModule={}", "popModule={numInstancesToPop=1}"), events(shop));

        // Modules open by name, then by the current module's trigger, with the listener's context data.
        assertEquals("ok null", call("ModuleManager", "callModule", "{\"modulename\":\"list\"}"));
        assertEquals("ok null", call("ModuleManager", "callTrigger", "{\"targetTriggername\":\"open\",\"contextData\":{\"id\":\"7\"}}"));
        assertEquals("ok null", call("ModuleManager", "callPrevious", null));
        assertEquals("ok null", call("ModuleManager", "callTrigger", "{\"targetTriggername\":\"open\",\"contextData\":{\"id\":\"8\"}}"));
        assertEquals("ok null", call("ModuleManager", "popToTop", null));
        assertEquals("ok null", call("ModuleManager", "callNext", null));
        // Prefix shared by the two events for module detail opened through the trigger open:
        // listener show, configuration size S, and the id passed as context data appended after
        // it.
        String detail = "startModule={modulename=detail, listener=show, trigger=open, configuration={size=S}, contextData={id=";
        // subList(2, 8) skips the two events checked above; callModule, the two triggers,
        // callPrevious, popToTop and callNext yield these six in order, callNext ending in a
        // mainModule event.
        assertEquals(List.of("startModule={modulename=list, listener=null, trigger=null, configuration={}, contextData=null}", detail + "7}}",
                "popModule={numInstancesToPop=1}", detail + "8}}", "popToTopModule={}", "mainModule={}"), events(shop).subList(2, 8));
    }
}
