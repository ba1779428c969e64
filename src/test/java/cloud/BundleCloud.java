package cloud;

import android.os.Looper;

import com.facebook.react.bridge.ReactContext;
import com.ixlalix.operations.Launcher;
import com.ixlalix.operations.MainActivity;

import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import app.host.AppContext;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the replacement cloud with the bundles of src/test/resources/cloud/bundles as well
 * (application demo: the React bundles Shop, Checkout and Wallet, the abstract Base, the flow Order,
 * the service bundle Calc), all sent in one response; the app started against it and anna logged in.
 */
final class BundleCloud {

    /** The activity of the last start. */
    static ActivityController<MainActivity> activity;

    private BundleCloud() {
    }

    static CloudFixture start() throws Exception {
        CloudFixture cloud = new CloudFixture();
        // Converting the resource URI to a Path needs the resources on the file system, not inside
        // a jar.
        Path source = Paths.get(BundleCloud.class.getResource("/cloud/bundles").toURI());
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk yields a directory before its contents, so each target directory exists
            // before files are copied into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = cloud.dir.resolve("bundles").resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    // Files.copy without options throws if the target exists. The resource bundles
                    // must not repeat a file the fixture has already written.
                    Files.copy(file, target);
                }
            }
        }
        Path config = cloud.dir.resolve("cloud.json");
        // The text must match what writeConfig writes, or replace leaves it as it is. This rewrite
        // is what makes all bundles come in one response.
        Files.writeString(config, Files.readString(config).replace("\"maxItemsPerSync\":1", "\"maxItemsPerSync\":0"));
        // The app starts only after the data folder is complete, so its first sync already sees
        // the copied bundles.
        activity = cloud.startAndLogin();
        return cloud;
    }

    static void sync(int syncType) throws InterruptedException {
        CloudFixture.expectOk(call("SyncManager", "startSync", "{\"syncType\":" + syncType + "}"));
    }

    /** One client-API call, then the work it posted to the UI thread. */
    static String call(String manager, String method, String params) throws InterruptedException {
        String answer = CloudFixture.call(manager, method, params);
        // Runs the tasks the call posted to the main looper, so shown() and events reflect the
        // call.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    static String callTrigger(String trigger, String contextData) throws InterruptedException {
        // contextData is inserted as raw JSON, not quoted. With null the key is left out.
        return call("BundleManager", "callTrigger", "{\"targetTriggername\":\"" + trigger + "\""
                + (contextData != null ? ",\"contextData\":" + contextData : "") + "}");
    }

    static String startBundle(String bundlename) throws InterruptedException {
        return call("BundleManager", "startMainMenuBundle", "{\"applicationId\":1,\"bundlename\":\"" + bundlename + "\"}");
    }

    /** What the root view shows. */
    static String shown() {
        // Reads the content view of the activity the app currently holds, which may differ from
        // the one in activity.
        return Launcher.shownText(AppContext.getInstance().getActivity().findViewById(android.R.id.content));
    }

    /** The events sent to the JavaScript of the given context, as name=data. */
    static List<String> events(ReactContext context) {
        List<String> events = new ArrayList<>();
        for (Map.Entry<String, Object> event : context.getEmittedEvents()) {
            events.add(event.getKey() + "=" + event.getValue());
        }
        return events;
    }
}
