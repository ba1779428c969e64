// Replacement for the cloud's storage: the data folder the replacement cloud (CloudServer) is given at
// start and keeps what clients send in. Layout (README, "Replacement cloud"):
//   cloud.json                                      users, applications, pools with entries, messages,
//                                                   barcode licence, maxItemsPerSync (read at each request)
//   bundles/<application name>/<bundle>/bundle.json the bundle header (+ "timestamp", "executable")
//   bundles/<application name>/<bundle>/files/...   the bundle's files
//   blobs/<application id>/<container>/<path>/<filename>, blobs.json   the blob store and its metadata
//   received/<kind>.jsonl                           what clients sent, one JSON object a line
package cloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleHeaderCommandTO;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class CloudData {

    static final Gson GSON = new Gson();

    /** cloud.json. */
    static final class Config {
        List<User> users = new ArrayList<>();
        List<Application> applications = new ArrayList<>();
        /** Each: the fields of SyncResponseBusinessObjectPoolMetaCommandTO, "application" (id) and "entries". */
        List<JsonObject> pools = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        String barcodeScanningLicenseCustomerId;
        String barcodeScanningLicenseKey;
        /** Bundles and entries sent in one response at most (0: no limit); the rest waits for a further cycle. */
        int maxItemsPerSync;
    }

    static final class User {
        String username;
        String password;
        String registrationKey;
        /** Application ids the user may sync; none given: all. */
        List<Integer> applications;
    }

    static final class Application {
        int id;
        String name;
        /** Names of the integrations a callIntegrationIn may call. */
        List<String> integrations = new ArrayList<>();
    }

    /** A message sent with every sync of the given users (all users when none given). */
    static final class Message {
        String severity;
        String text;
        String technicaldetails;
        List<String> users;
    }

    static final class Entry {
        int groupid;
        String key;
        int thingidEntry;
        long timestamp;
        boolean deleted;
        JsonElement value;
    }

    /** bundle.json gives timestamp and executable (file names); the rest is taken from the folder. */
    static final class Bundle {
        long timestamp;
        List<String> executable = new ArrayList<>();
        transient int application;
        transient String name;
        transient SyncResponseBundleHeaderCommandTO header;
        /** File name (relative to files/, with '/') to file. */
        transient Map<String, Path> files = new TreeMap<>();
    }

    static final class Blob {
        String mimeType;
        Map<String, String> metadata;
        Integer ttl;
        Long timestamp;
    }

    private final Path dir;

    CloudData(Path dir) throws IOException {
        this.dir = dir;
        Files.createDirectories(dir.resolve("received"));
    }

    Config config() throws IOException {
        Path file = dir.resolve("cloud.json");
        if (!Files.exists(file)) {
            return new Config();
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            return GSON.fromJson(reader, Config.class);
        }
    }

    List<Integer> applicationsOf(Config config, User user) {
        return user.applications != null ? user.applications
                : config.applications.stream().map(a -> a.id).collect(Collectors.toList());
    }

    /** The bundles of the applications in config, the timestamp given in bundle.json or else its folder's newest file time. */
    List<Bundle> bundles(Config config) throws IOException {
        List<Bundle> bundles = new ArrayList<>();
        for (Application application : config.applications) {
            Path appDir = dir.resolve("bundles").resolve(application.name);
            if (!Files.isDirectory(appDir)) {
                continue;
            }
            try (Stream<Path> folders = Files.list(appDir)) {
                for (Path folder : folders.filter(f -> Files.exists(f.resolve("bundle.json"))).collect(Collectors.toList())) {
                    JsonObject json = GSON.fromJson(Files.readString(folder.resolve("bundle.json")), JsonObject.class);
                    Bundle bundle = GSON.fromJson(json, Bundle.class);
                    bundle.application = application.id;
                    bundle.name = folder.getFileName().toString();
                    bundle.header = GSON.fromJson(json, SyncResponseBundleHeaderCommandTO.class);
                    long newest = Files.getLastModifiedTime(folder.resolve("bundle.json")).toMillis();
                    Path filesDir = folder.resolve("files");
                    if (Files.isDirectory(filesDir)) {
                        try (Stream<Path> files = Files.walk(filesDir)) {
                            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                                bundle.files.put(filesDir.relativize(file).toString().replace('\\', '/'), file);
                                newest = Math.max(newest, Files.getLastModifiedTime(file).toMillis());
                            }
                        }
                    }
                    bundle.timestamp = json.has("timestamp") ? bundle.timestamp : newest;
                    bundles.add(bundle);
                }
            }
        }
        bundles.sort((a, b) -> Long.compare(a.timestamp, b.timestamp));
        return bundles;
    }

    /** Appends one record of what a client sent to received/<kind>.jsonl. */
    synchronized void record(String kind, String username, JsonObject record) throws IOException {
        record.addProperty("username", username);
        record.addProperty("received", System.currentTimeMillis());
        Files.writeString(dir.resolve("received").resolve(kind + ".jsonl"), GSON.toJson(record) + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    // Blob store: a blob is the file blobs/<app>/<container>/<path>/<filename>; its metadata is kept in
    // blobs.json under that relative name (a file without an entry there has its file time as timestamp).

    private static String blobName(int application, String container, String path, String filename) {
        return Path.of(application + "/" + container + "/" + path + "/" + filename).normalize().toString().replace('\\', '/');
    }

    private Map<String, Blob> blobIndex() throws IOException {
        Path file = dir.resolve("blobs.json");
        Map<String, Blob> index = Files.exists(file)
                ? GSON.fromJson(Files.readString(file), new TypeToken<Map<String, Blob>>() { }.getType()) : null;
        return index != null ? index : new TreeMap<>();
    }

    /** The blob's metadata, or null when there is no such blob. */
    synchronized Blob blob(int application, String container, String path, String filename) throws IOException {
        String name = blobName(application, container, path, filename);
        Path file = dir.resolve("blobs").resolve(name);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        Blob blob = blobIndex().getOrDefault(name, new Blob());
        if (blob.timestamp == null) {
            blob.timestamp = Files.getLastModifiedTime(file).toMillis();
        }
        return blob;
    }

    synchronized byte[] blobData(int application, String container, String path, String filename) throws IOException {
        return Files.readAllBytes(dir.resolve("blobs").resolve(blobName(application, container, path, filename)));
    }

    /** Stores (data given) or deletes (data null) a blob; returns the new timestamp. */
    synchronized long putBlob(int application, String container, String path, String filename, byte[] data, Blob blob) throws IOException {
        blob.timestamp = System.currentTimeMillis();
        String name = blobName(application, container, path, filename);
        Path file = dir.resolve("blobs").resolve(name);
        Map<String, Blob> index = blobIndex();
        if (data != null) {
            Files.createDirectories(file.getParent());
            Files.write(file, data);
            index.put(name, blob);
        } else {
            Files.deleteIfExists(file);
            index.remove(name);
        }
        Files.writeString(dir.resolve("blobs.json"), GSON.toJson(index));
        return blob.timestamp;
    }

    /** Path (with a trailing '/', "/" for the container's top) and filename of each blob at or below path. */
    synchronized List<String[]> listBlobs(int application, String container, String path) throws IOException {
        Path containerDir = dir.resolve("blobs").resolve(application + "/" + container);
        Path start = containerDir.resolve(path.replaceFirst("^/+", ""));
        List<String[]> blobs = new ArrayList<>();
        if (!Files.isDirectory(start)) {
            return Collections.emptyList();
        }
        try (Stream<Path> files = Files.walk(start)) {
            for (Path file : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                String parent = containerDir.relativize(file.getParent()).toString().replace('\\', '/');
                blobs.add(new String[]{parent.isEmpty() ? "/" : parent + "/", file.getFileName().toString()});
            }
        }
        return blobs;
    }
}
