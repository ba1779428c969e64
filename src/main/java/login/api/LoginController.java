package login.api;

import app.codec.HashUtils;
import app.codec.LogTags;
import app.codec.StringUtils;
import app.host.AppContext;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Logs a user in at the cloud's login URL. The request is a POST of a JSON object with licenseKey,
 * username, password, deviceId, deviceInfo and clearUserSessions (null values left out). Status 200
 * answers {"token": "..."}; any other status answers {"error": "<reason>"}, mapped to a login error
 * code by codeFor. On success the user is kept as its MobileUser row, with the token, the device id
 * and info are kept in the settings, and the user is selected as the current user.
 */
public class LoginController {

    private final AppContext context;

    public LoginController(AppContext context) {
        this.context = context;
    }

    /**
     * True while a current user is selected; logout drops it.
     */
    public boolean isLoggedIn() {
        return context.getAppRecord() != null;
    }

    /**
     * Sends the request first and stores nothing until a token is in hand, so any failure leaves
     * the earlier user, settings and selection as they were.
     */
    public void login(String licenseKey, String username, String password, Boolean isRemember, Boolean isAutoLogin,
                      String deviceId, String deviceInfo, Boolean clearUserSessions) throws ClientException {
        Map<String, Object> request = new HashMap<>();
        request.put("licenseKey", licenseKey);
        request.put("username", username);
        request.put("password", password);
        request.put("deviceId", deviceId);
        request.put("deviceInfo", deviceInfo);
        request.put("clearUserSessions", clearUserSessions);
        String token;
        try {
            HttpURLConnection connection = (HttpURLConnection) context.getLoginUrl().openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new Gson().toJson(request).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // getErrorStream can be null for a non-200 status; answer is then null and the reason
            // null.
            InputStream body = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
            JsonObject answer = body != null ? new Gson().fromJson(new InputStreamReader(body, StandardCharsets.UTF_8), JsonObject.class) : null;
            if (status != HttpURLConnection.HTTP_OK) {
                // With no "error" field, the reason is null and codeFor gives
                // LoginManagerUnknownCaughtError.
                String reason = answer != null && answer.has("error") ? answer.get("error").getAsString() : null;
                throw new ClientException(codeFor(reason), "Login of user " + username + " failed with HTTP status " + status + ": " + reason, LogTags.of("LoginManager"), null);
            }
            token = answer.get("token").getAsString();
        } catch (IOException ex) {
            throw new ClientException(ClientExceptionCode.ConnectionFailureLoginError, "Login request to " + context.getLoginUrl() + " failed: " + ex.getMessage(), LogTags.of("LoginManager"), ex);
        }
        // The earlier user's databases are closed, so the new user's are opened in their place.
        String earlierUser = context.getSettings().getCurrentUsername();
        if (!StringUtils.isEmpty(earlierUser)) {
            context.getCloudService().select(earlierUser);
        }
        // Only the SHA-256 hex of the password is stored, never the password itself; the login
        // time is in milliseconds.
        context.getCloudService().getSchema().createUser(username, HashUtils.sha256Hex(password), token, isRemember, isAutoLogin, System.currentTimeMillis());
        context.getSettings().setDeviceId(deviceId);
        context.getSettings().setDeviceInfo(deviceInfo);
        // Selecting comes last, so isLoggedIn turns true only after the user row and the device
        // settings are written.
        context.selectApp(username);
    }

    /**
     * Matches exact strings only; a null or unlisted reason falls to
     * LoginManagerUnknownCaughtError.
     */
    private static ClientExceptionCode codeFor(String reason) {
        if ("invalid_login".equals(reason)) {
            return ClientExceptionCode.InvalidLoginError;
        } else if ("user_already_logged_in".equals(reason)) {
            return ClientExceptionCode.UserAlreadyLoggedInError;
        } else if ("invalid_registration_key".equals(reason)) {
            return ClientExceptionCode.LoginManagerRegistrationKeyError;
        } else if ("empty_technical_id".equals(reason)) {
            return ClientExceptionCode.LoginManagerEmptyTechnicalIdError;
        }
        return ClientExceptionCode.LoginManagerUnknownCaughtError;
    }
}
