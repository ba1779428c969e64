package com.ixlalix.operations;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.ixlalix.operations.reactnative.nativemodule.clientapi.ClientApiModule;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.host.AppContext;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user's launch does (MainActivity under Robolectric) and does React Native's
 * part: each line of the calls file, one JSON object as the JavaScript sends it, goes to the
 * ClientApiModule the app registered; each answer is printed, then the events emitted to
 * JavaScript and what the root view shows.
 * Run: mvn -q test-compile exec:java -Dexec.args="[--cloud http://host:port] [calls.jsonl]"
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * "--cloud" takes the next argument as the host; any other argument is the calls file, and a
     * later one wins. System properties carry them into start(), because JUnit builds the test
     * instance itself.
     */
    public static void main(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--cloud")) {
                System.setProperty("launcher.cloud", args[++i]);
            } else {
                System.setProperty("launcher.calls", args[i]);
            }
        }
        // Going through JUnitCore runs start() inside the Robolectric sandbox, where the Android
        // classes work.
        Result result = new JUnitCore().run(Request.method(Launcher.class, "start"));
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit code is 0 only when the one test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Points the stored cloud at the given host, as the stored-cloud path of AppContext reads it. */
    public static void storeCloud(String host) throws Exception {
        // The host is written before MainActivity is built, so the launch reads it as the stored
        // cloud.
        AppContext.getInstance().initialize(RuntimeEnvironment.getApplication());
        AppContext.getInstance().getSettings().setCloudName(host);
        AppContext.getInstance().getSettings().setCloudHosts(new String[]{host});
    }

    /** Hands one call to the module as JavaScript would and waits for its callback. */
    public static String call(ClientApiModule module, String json) throws InterruptedException {
        return await(send(module, json), json);
    }

    /** Hands one call to the module as JavaScript would; its answer comes into the queue returned. */
    public static BlockingQueue<String> send(ClientApiModule module, String json) {
        // Capacity 2 covers one success and one error callback. A third answer would make add
        // throw IllegalStateException.
        BlockingQueue<String> answer = new ArrayBlockingQueue<>(2);
        // A callback with no arguments gives "ok null" or "error null".
        module.callMethodAsynchronous(json, args -> answer.add("ok " + (args.length > 0 ? args[0] : null)),
                args -> answer.add("error " + (args.length > 0 ? args[0] : null)));
        return answer;
    }

    /** Waits for the answer of a sent call, running the main looper's work meanwhile. */
    public static String await(BlockingQueue<String> answer, String json) throws InterruptedException {
        String result;
        // The answer can depend on work posted to the main looper, and nothing else runs that
        // looper here. Each 10 ms poll that finds nothing idles it once, for at most 120 s.
        long deadline = System.currentTimeMillis() + 120_000;
        while ((result = answer.poll(10, TimeUnit.MILLISECONDS)) == null) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("no answer within 120 s to " + json);
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return result;
    }

    /** The text the stand-in root view shows, found under the activity's content. */
    public static String shownText(View view) {
        // A TextView is checked before ViewGroup, and the first text found depth first wins.
        // Returns null when the tree has no TextView.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = shownText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        String cloud = System.getProperty("launcher.cloud");
        if (cloud != null) {
            // Stored before the activity starts, so the launch uses this host.
            storeCloud(cloud);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactContext reactContext = AppContext.getInstance().getReactContext();
        String calls = System.getProperty("launcher.calls");
        // With no calls file, only the start's events and the root view are printed.
        List<String> lines = calls != null ? Files.readAllLines(Paths.get(calls)) : Collections.emptyList();
        // The React context of each bundle that became current, with its bundle's name.
        Map<ReactContext, String> bundleContexts = new LinkedHashMap<>();
        for (String line : lines) {
            // Blank lines are skipped.
            if (!line.trim().isEmpty()) {
                System.out.println("> " + line + "\n< " + call(reactContext.getNativeModule(ClientApiModule.class), line));
                // The UI work the call posted runs before the next call, as on a device.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                // A call can make another bundle's React context current. putIfAbsent keeps the
                // app name from its first appearance, and LinkedHashMap keeps the order in which
                // the contexts appeared.
                ReactContext current = AppContext.getInstance().getReactContext();
                if (current != null && current != reactContext) {
                    bundleContexts.putIfAbsent(current, AppContext.getInstance().getCurrentAppName());
                }
            }
        }
        // Events are printed only after all calls: first the main context's, then each bundle's in
        // order of appearance.
        for (Map.Entry<String, Object> event : reactContext.getEmittedEvents()) {
            System.out.println("event " + event.getKey() + " " + event.getValue());
        }
        for (Map.Entry<ReactContext, String> bundle : bundleContexts.entrySet()) {
            for (Map.Entry<String, Object> event : bundle.getKey().getEmittedEvents()) {
                System.out.println("event [" + bundle.getValue() + "] " + event.getKey() + " " + event.getValue());
            }
        }
        System.out.println("root view: " + shownText(activity.findViewById(android.R.id.content)));
    }
}
