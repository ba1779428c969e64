/*
 * Drives FCMMessagingService.onMessageReceived with RemoteMessages built from extras, then reads
 * back what reached the app. That covers the events emitted to the React context, the
 * notifications in the shadow NotificationManager, the push store through the DataManager client
 * API and the root view of a freshly launched activity. Each test starts MainActivity through
 * TestApp, which rebuilds the AppContext singleton. The service is created in @Before, before that
 * start.
 */
package com.ixlalix.operations;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ixlalix.operations.services.firebase.FCMMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.host.AppContext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: a message handed to FCMMessagingService as Firebase hands it: shown as a notification whose
 * tap reaches the bundle, delivered to the running bundle that registered, or stored for the user.
 * (The token's way to the next sync: cloud.PushTokenAndLogUploadTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Every message carries this send time. Emitted events show it as the double 1.7E12, while the
     * stored JSON and the start props show the whole number.
     */
    private static final long SENT = 1700000000000L;

    private FCMMessagingService service;

    @Before
    public void createService() {
        service = Robolectric.buildService(FCMMessagingService.class).create().get();
    }

    /**
     * Builds extras as Firebase delivers them: the app id goes under "#appid" and the value under
     * key "k". A non-null title adds the notification title that the tap tests rely on.
     */
    private static RemoteMessage message(String appId, String value, String title) {
        Bundle extras = new Bundle();
        extras.putLong("google.sent_time", SENT);
        extras.putString("#appid", appId);
        extras.putString("k", value);
        if (title != null) {
            extras.putString("gcm.notification.title", title);
        }
        return new RemoteMessage(extras);
    }

    /**
     * Returns the values of the named events emitted to the current React context, as strings and
     * in emission order.
     */
    private static List<String> events(String name) {
        List<String> data = new ArrayList<>();
        for (Map.Entry<String, Object> event : TestApp.reactContext().getEmittedEvents()) {
            if (event.getKey().equals(name)) {
                data.add(String.valueOf(event.getValue()));
            }
        }
        return data;
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void dataMessageGoesToTheRegisteredRunningBundleElseToThePushStore() throws Exception {
        TestApp.start(null);
        // No user is selected yet, so this message is neither emitted nor found in the store
        // checked below.
        service.onMessageReceived(message("0", "no user yet", null));
        TestApp.selectUser("anna");
        service.onMessageReceived(message("0", "stored", null));
        assertEquals("ok null", TestApp.call("AppManager", 2, "registerForPushDataMessageEvents", null));
        service.onMessageReceived(message("0", "delivered", null));
        // Nothing is emitted for application 5, yet the query service counts one object under 5.
        service.onMessageReceived(message("5", "other application", null));

        assertEquals(Collections.singletonList("{applicationname=null, timestamp=1.7E12, data={k=delivered}}"), events("onPushDataMessage"));
        assertEquals("ok [{\"data\":{\"k\":\"stored\"},\"timestamp\":1700000000000}]", TestApp.call("DataManager", 2, "getPushDataMessages", null));
        assertEquals(1, AppContext.getInstance().getCloudService().getQueryService().countObjects(5));
    }

    @Test
    public void dataMessageWhileTheAppIsNotRunningIsStoredForTheLastUser() throws Exception {
        ActivityController<MainActivity> controller = TestApp.start(null);
        TestApp.selectUser("anna");
        // Destroying the activity and resetting the singletons means the message arrives with the
        // app not running. After the restart, selecting the same user without creating it again
        // finds the stored message.
        controller.pause().stop().destroy();
        TestApp.reset();
        service.onMessageReceived(message("0", "stored", null));

        TestApp.start(null);
        AppContext.getInstance().selectApp("anna");
        assertEquals("ok [{\"data\":{\"k\":\"stored\"},\"timestamp\":1700000000000}]", TestApp.call("DataManager", 2, "getPushDataMessages", null));
    }

    @Test
    public void notificationTapReachesTheBundleRegisteredForItsApplication() throws Exception {
        ActivityController<MainActivity> controller = TestApp.start(null);
        TestApp.selectUser("anna");
        AppContext.getInstance().getCloudService().getProjects().setName(5, "appFive");
        // The applicationNames param is a JSON string that holds a JSON array, so the array is
        // escaped twice.
        assertEquals("ok null", TestApp.call("AppManager", 2, "registerForPushNotificationTappedEvents", "{\"applicationNames\":\"[\\\"appFive\\\"]\"}"));
        service.onMessageReceived(message("5", "tapped", "Title"));
        service.onMessageReceived(message("7", "not registered", "Title"));

        assertEquals(2, notifications().size());
        // The titled messages become notifications, and no object is counted under application 5.
        assertEquals(0, AppContext.getInstance().getCloudService().getQueryService().countObjects(5));
        for (Notification notification : notifications()) {
            assertEquals("Title", shadowOf(notification).getContentTitle());
            // Each notification's saved content intent is fed back as a new intent, as a tap would
            // do. Only application 5's tap, registered as appFive, yields an event.
            controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        }
        assertEquals(Collections.singletonList("{applicationname=appFive, timestamp=1.7E12, data={k=tapped}}"), events("onPushNotificationTap"));
    }

    @Test
    public void notificationTappedWhileTheAppIsNotRunningReachesTheMainBundlesStartProps() throws Exception {
        TestApp.start(null).pause().stop().destroy();
        service.onMessageReceived(message("0", "v", "Title"));
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();

        TestApp.reset();
        // The tap intent starts a fresh activity. Its root view shows the main bundle's start
        // props, with an empty application name for app id 0.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals("OperationsMainBundle {appStartPushData={applicationname=, data={k=v}, timestamp=1700000000000}, numPendingPushDataMessages=0}",
                Launcher.shownText(activity.findViewById(android.R.id.content)));
    }
}
