package app.config;

/**
 * Immutable record of a user who logged in on this device: name, password hash and session token,
 * with the remember and auto-login flags and the time of the last login.
 */
public class SyncIdentity {

    private final String name;
    private final String passwordHash;
    private final String token;
    private final boolean remember;
    private final boolean autoLogin;
    private final long lastLogin;
    /**
     * Shared instance with empty strings, both flags false and a zero last-login time.
     */
    public static SyncIdentity EMPTY = new SyncIdentity("", "", "", false, false, 0L);

    public SyncIdentity(String name, String passwordHash, String token, Boolean remember, Boolean autoLogin, Long lastLogin) {
        this.name = name;
        this.passwordHash = passwordHash;
        this.token = token;
        this.remember = remember;
        this.autoLogin = autoLogin;
        this.lastLogin = lastLogin;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the boxed form of a primitive field, so the result is never null.
     */
    public Boolean getAutoLogin() {
        return autoLogin;
    }

    public Boolean getRemember() {
        return remember;
    }

}
