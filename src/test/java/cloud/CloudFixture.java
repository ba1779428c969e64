package cloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlalix.operations.MainActivity;
import com.ixlalix.operations.TestApp;

import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support: the replacement cloud on a free loopback port with a small data folder (users anna and carl,
 * applications 0 "operations" and 1 "demo", bundle DemoBundle, pool customers; one bundle or entry a
 * response, so a full sync takes several cycles), and the app started against it.
 */
final class CloudFixture {

    /**
     * Matches anna in writeConfig. Tests make variants by replacing "anna", "secret", "KEY-1",
     * "dev-1" and "}", each of which occurs once in this text.
     */
    static final String LOGIN = "{\"licenseKey\":\"KEY-1\",\"username\":\"anna\",\"password\":\"secret\",\"deviceId\":\"dev-1\",\"deviceInfo\":\"Pixel 8\"}";

    final Path dir;
    CloudServer server;

    CloudFixture() throws Exception {
        // Each fixture gets its own temporary folder, and stop() does not delete it.
        dir = Files.createTempDirectory("cloud");
        // No messages. Three customer entries in group 1, two of them sharing timestamp 200.
        writeConfig("[]", "{\"groupid\":1,\"key\":\"c1\",\"timestamp\":100,\"value\":{\"name\":\"Ada\",\"age\":36}},"
                + "{\"groupid\":1,\"key\":\"c2\",\"timestamp\":200,\"value\":{\"name\":\"Bob\",\"age\":41}},"
                + "{\"groupid\":1,\"key\":\"c3\",\"timestamp\":200,\"value\":{\"name\":\"Cy\",\"age\":7}}");
        Path bundle = dir.resolve("bundles/demo/DemoBundle");
        Files.createDirectories(bundle.resolve("files/img"));
        Files.writeString(bundle.resolve("bundle.json"), "{\"timestamp\":1000,\"bundleType\":\"BUNDLE\",\"title\":\"Demo\",\"priority\":5,\"autoStart\":false,"
                + "\"showInMainMenu\":true,\"version\":\"1.0\",\"versionInfo\":\"first\",\"executable\":[\"index.js\"]}");
        Files.writeString(bundle.resolve("files/index.js"), "console.log('demo')");
        Files.writeString(bundle.resolve("files/img/logo.txt"), "logo");
        // Port 0 lets the system pick a free port, and host() reads back the one actually used.
        server = CloudServer.start(0, dir);
    }

    /** cloud.json with the given messages and customer entries (the data folder is read at each request). */
    void writeConfig(String messages, String entries) throws Exception {
        // maxItemsPerSync 1 sends one item per response. BundleCloud rewrites exactly the text
        // "\"maxItemsPerSync\":1", so its spelling here must stay as it is.
        Files.writeString(dir.resolve("cloud.json"), "{\"users\":[{\"username\":\"anna\",\"password\":\"secret\",\"registrationKey\":\"KEY-1\"},"
                + "{\"username\":\"carl\",\"password\":\"secret\",\"registrationKey\":\"KEY-1\"}],"
                + "\"applications\":[{\"id\":0,\"name\":\"operations\"},{\"id\":1,\"name\":\"demo\",\"integrations\":[\"echo\"]}],"
                + "\"barcodeScanningLicenseCustomerId\":\"cust-7\",\"barcodeScanningLicenseKey\":\"lic-7\",\"maxItemsPerSync\":1,"
                + "\"messages\":" + messages + ","
                + "\"pools\":[{\"application\":1,\"poolId\":10,\"poolName\":\"customers\",\"newgroups\":{\"1\":\"all\"},"
                + "\"namedFields\":{\"1\":{\"fieldName\":\"name\",\"path\":[\"name\"],\"dataType\":\"STRING\"}},"
                + "\"entries\":[" + entries + "]}]}");
    }

    String host() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Starts the app against the cloud and logs anna in. */
    ActivityController<MainActivity> startAndLogin() throws Exception {
        ActivityController<MainActivity> activity = TestApp.start(host());
        expectOk(call("LoginManager", "login", LOGIN));
        return activity;
    }

    static String call(String manager, String method, String params) throws InterruptedException {
        // Every call goes through TestApp with the fixed value 2.
        return TestApp.call(manager, 2, method, params);
    }

    /** A JSON string value, for parameters that carry JSON as a string. */
    static String quote(String json) {
        // Gson turns the string into a quoted, escaped JSON string, e.g. {"a":1} becomes
        // "{\"a\":1}".
        return new Gson().toJson(json);
    }

    static String expectOk(String answer) {
        // Answers are "ok <value>" or "error <json>". The value after the 3-character prefix is
        // returned, e.g. "ok null" gives "null".
        if (!answer.startsWith("ok ")) {
            throw new AssertionError(answer);
        }
        return answer.substring(3);
    }

    static JsonElement json(String answer) {
        return JsonParser.parseString(expectOk(answer));
    }

    /** The error code of an "error <json>" answer. */
    static String errorCode(String answer) {
        if (!answer.startsWith("error ")) {
            throw new AssertionError(answer);
        }
        // Skips the 6-character "error " prefix and reads the ErrorCode field.
        return JsonParser.parseString(answer.substring(6)).getAsJsonObject().get("ErrorCode").getAsString();
    }

    static String errorMessage(String answer) {
        // Unlike errorCode, this does not check the prefix, so it must only be given an error
        // answer.
        return JsonParser.parseString(answer.substring(6)).getAsJsonObject().get("ErrorMessage").getAsString();
    }

    /** What the cloud recorded of the given kind, in order. */
    List<JsonObject> received(String kind) throws Exception {
        List<JsonObject> records = new ArrayList<>();
        Path file = dir.resolve("received").resolve(kind + ".jsonl");
        // No file means nothing of that kind was recorded, and the result is an empty list.
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file)) {
                records.add(JsonParser.parseString(line).getAsJsonObject());
            }
        }
        return records;
    }

    /** A login straight to the cloud, as another app would make it. */
    void loginElsewhere(String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(host() + "/data/user/login").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // Anything other than 200 fails the test with the status code.
        if (connection.getResponseCode() != 200) {
            throw new AssertionError(connection.getResponseCode());
        }
    }

    void stop() {
        server.stop();
    }
}
