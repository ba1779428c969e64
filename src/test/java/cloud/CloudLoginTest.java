/*
 * Tests the login calls against a fresh replacement cloud for each test. setUp builds the
 * fixture's data folder and server and starts the app without logging in, and tearDown stops the
 * server. Each test sends client-API calls through CloudFixture.call and compares the "ok ..." or
 * "error ..." answers, reading what the cloud recorded where a call reaches it.
 */
package cloud;

import com.ixlalix.operations.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static cloud.CloudFixture.call;
import static cloud.CloudFixture.errorCode;
import static cloud.CloudFixture.expectOk;
import static cloud.CloudFixture.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoginManager through the client API against the replacement cloud. */
@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {

    private CloudFixture cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudFixture();
        // There is no login here, unlike CloudFixture.startAndLogin, so each test begins logged
        // out.
        TestApp.start(cloud.host());
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void loginKeepsTheUserUntilLogout() throws Exception {
        assertEquals("ok false", call("LoginManager", "isLoggedIn", null));
        assertEquals("ok null", call("LoginManager", "login", CloudFixture.LOGIN));

        assertEquals("ok true", call("LoginManager", "isLoggedIn", null));
        assertEquals("anna", json(call("LoginManager", "getCurrentMobileUser", null)).getAsJsonObject().get("username").getAsString());
        assertEquals("ok anna", call("LoginManager", "getCurrentUsername", null));
        // The users object is keyed by username, so the logged-in user appears as a key.
        assertTrue(json(call("LoginManager", "getAllMobileUsers", null)).getAsJsonObject().has("anna"));
        // The device given at login goes with each sync.
        expectOk(call("SyncManager", "startSync", "{\"syncType\":6}"));
        // get(0) is the first device-info record the cloud wrote, from the sync just started.
        assertEquals("dev-1", cloud.received("device-info").get(0).get("deviceId").getAsString());
        assertEquals("Pixel 8", cloud.received("device-info").get(0).get("deviceInfo").getAsString());

        assertEquals("ok null", call("LoginManager", "logout", null));
        // Runs the work queued on the main looper, so logout has taken effect before the state is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("ok false", call("LoginManager", "isLoggedIn", null));
        // After logout no mobile users remain, so the object is empty.
        assertEquals("ok {}", call("LoginManager", "getAllMobileUsers", null));
    }

    @Test
    public void anotherUsersLoginShowsOnlyThatUsersData() throws Exception {
        expectOk(call("LoginManager", "login", CloudFixture.LOGIN));
        expectOk(call("DataManager", "setGlobalContextData", "{\"key\":\"k\",\"contextData\":\"anna-data\"}"));
        // The second user has the same password and registration key, so only the username
        // changes.
        expectOk(call("LoginManager", "login", CloudFixture.LOGIN.replace("anna", "carl")));
        assertEquals("ok carl", call("LoginManager", "getCurrentUsername", null));
        // Global context data belongs to one user: the second user does not see the key, and
        // logging the first user back in finds it again.
        assertEquals("ok null", call("DataManager", "getGlobalContextData", "{\"key\":\"k\"}"));
        expectOk(call("LoginManager", "login", CloudFixture.LOGIN));
        assertEquals("ok \"anna-data\"", call("DataManager", "getGlobalContextData", "{\"key\":\"k\"}"));
    }

    @Test
    public void theCloudsRefusalsBecomeTheLoginErrors() throws Exception {
        String login = CloudFixture.LOGIN;
        // Each replace changes one field of LOGIN: the password, then the registration key, then
        // the device id, which becomes empty.
        assertEquals("InvalidLoginError", errorCode(call("LoginManager", "login", login.replace("secret", "wrong"))));
        assertEquals("LoginManagerRegistrationKeyError", errorCode(call("LoginManager", "login", login.replace("KEY-1", "KEY-2"))));
        assertEquals("LoginManagerEmptyTechnicalIdError", errorCode(call("LoginManager", "login", login.replace("dev-1", ""))));
        // None of the refused logins leaves a user logged in.
        assertEquals("ok false", call("LoginManager", "isLoggedIn", null));

        expectOk(call("LoginManager", "login", login));
        // Another device while anna's session lasts, unless it clears her sessions.
        String otherDevice = login.replace("dev-1", "dev-2");
        assertEquals("UserAlreadyLoggedInError", errorCode(call("LoginManager", "login", otherDevice)));
        expectOk(call("LoginManager", "login", otherDevice.replace("}", ",\"clearUserSessions\":true}")));

        // With the server stopped, the login gets no answer and maps to a connection failure.
        cloud.stop();
        assertEquals("ConnectionFailureLoginError", errorCode(call("LoginManager", "login", login)));
    }
}
