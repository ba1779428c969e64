// Replacement for the cloud the app logs in to and syncs with (the real one cannot be had). A small
// HTTP server on loopback with a data folder (see CloudData):
//   POST /data/user/login   JSON {licenseKey, username, password, deviceId, deviceInfo, clearUserSessions}
//                           -> 200 {"token": ".."}, or 401/403/400/409 {"error": "invalid_login" |
//                           "invalid_registration_key" | "empty_technical_id" | "user_already_logged_in"}
//   POST /data/mobile/sync  "Authorization: Bearer <token>"; body: SyncRequestCommandTO structs (Thrift
//                           BinaryProtocol, raw bytes after a struct with numDataBytes) -> 200, body:
//                           SyncResponseCommandTO structs (see CloudSync); a bad token -> 403, text body.
// Run: CloudServer <port> <data folder>; in tests: CloudServer.start(0, dir), getPort(), stop().
package cloud;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CloudServer {

    /** A logged-in user's session: one a user, on the device it logged in from. */
    private static final class Session {
        final String username;
        final String deviceId;

        Session(String username, String deviceId) {
            this.username = username;
            this.deviceId = deviceId;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final CloudData data;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    private CloudServer(int port, Path dataDir) throws IOException {
        data = new CloudData(dataDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(executor);
        http.createContext("/data/user/login", exchange -> handle(exchange, this::login));
        http.createContext("/data/mobile/sync", exchange -> handle(exchange, this::sync));
    }

    /** Starts the cloud on the given loopback port (0: a free one). */
    public static CloudServer start(int port, Path dataDir) throws IOException {
        CloudServer server = new CloudServer(port, dataDir);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        CloudServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Cloud at http://127.0.0.1:" + server.getPort() + ", data folder " + Path.of(args[1]).toAbsolutePath());
        Thread.currentThread().join();
    }

    private interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    private static void handle(HttpExchange exchange, Handler handler) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            } else {
                handler.handle(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    private void login(HttpExchange exchange) throws IOException {
        JsonObject request = CloudData.GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        String username = string(request, "username");
        String deviceId = string(request, "deviceId");
        CloudData.User user = data.config().users.stream().filter(u -> u.username.equals(username)).findFirst().orElse(null);
        Session current = username != null ? sessions.values().stream().filter(s -> s.username.equals(username)).findFirst().orElse(null) : null;
        int status;
        String error = null;
        if (user == null || !user.password.equals(string(request, "password"))) {
            status = 401;
            error = "invalid_login";
        } else if (user.registrationKey != null && !user.registrationKey.equals(string(request, "licenseKey"))) {
            status = 403;
            error = "invalid_registration_key";
        } else if (deviceId == null || deviceId.isEmpty()) {
            status = 400;
            error = "empty_technical_id";
        } else if (current != null && !current.deviceId.equals(deviceId)
                && !(request.has("clearUserSessions") && request.get("clearUserSessions").getAsBoolean())) {
            status = 409;
            error = "user_already_logged_in";
        } else {
            status = 200;
        }
        JsonObject answer = new JsonObject();
        if (error != null) {
            answer.addProperty("error", error);
        } else {
            sessions.values().removeIf(s -> s.username.equals(username));
            String token = UUID.randomUUID().toString();
            sessions.put(token, new Session(username, deviceId));
            answer.addProperty("token", token);
        }
        send(exchange, status, "application/json", CloudData.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void sync(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Session session = authorization != null && authorization.startsWith("Bearer ") ? sessions.get(authorization.substring(7)) : null;
        if (session == null) {
            send(exchange, 403, "text/plain", "Invalid or expired session token: log in again".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        new CloudSync(data, session.username).run(exchange.getRequestBody(), response);
        send(exchange, 200, "application/x-thrift", response.toByteArray());
    }
}
