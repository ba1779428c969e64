/*
 * Receives Firebase Cloud Messaging traffic and keeps the push token stored in settings in step
 * with Firebase. A message with a notification title or body becomes a system notification that
 * opens MainActivity with the data payload as extras. Other messages need a numeric "#appid" data
 * entry and are handed to dispatchPush. dispatchPush first offers the push to the session manager;
 * when there is no session manager, it initializes AppContext itself, stores the push through the
 * query service for the current user, and deinitializes afterwards. fetchToken and
 * deleteInstanceId are static helpers for requesting and clearing the token.
 */
package com.ixlalix.operations.services.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixlalix.operations.MainActivity;
import com.ixlalix.operations.serviceos.R;
import com.ixlalix.operations.utils.ClientException;

import dataaccess.ServiceClient;
import app.host.AppContext;
import app.host.BundleHost;

import app.codec.StringUtils;

import java.util.Map;

public class FCMMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCMMessagingService";

    /**
     * Token retrieval is asynchronous: the listener runs later, a failure is only logged, and an
     * empty token is never stored, which leaves whatever token settings already held.
     */
    public static void fetchToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }

                String token = task.getResult();
                if (!StringUtils.isEmpty(token)) {
                    try {
                        // register token
                        AppContext.getInstance().getSettings().setPushToken(token);
                        Log.d(TAG, "Firebase token registered");
                    } catch (ClientException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The stored token is cleared before Firebase deletes its own; if setPushToken throws,
     * deleteToken is not reached, and an exception from either call is only logged.
     */
    public static void deleteInstanceId() {
        try {
            // register empty token
            AppContext.getInstance().getSettings().setPushToken(null);
            FirebaseMessaging.getInstance().deleteToken();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to delete Firebase InstanceID");
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Long tsFirebase = remoteMessage.getSentTime();
        Log.d(TAG, "PushMessageReceived: ts=" + remoteMessage.getSentTime());

        Integer appid = extractAppId(remoteMessage);
        String user = extractUser(remoteMessage);
        Bundle data = extractData(remoteMessage);
        String title = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getTitle() : null;
        String body = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;

        // The notification path takes precedence over the data path: a message with a title of
        // "Alert" and a "#appid" of "3" only shows a notification and is never passed to
        // dispatchPush.
        if (!StringUtils.isEmpty(title) || !StringUtils.isEmpty(body)) {
            // show notification
            if (data == null) {
                data = new Bundle();
            }
            // The send time is added to the extras so MainActivity receives it along with the data
            // entries.
            data.putLong("google.sent_time", remoteMessage.getSentTime());
            showNotification(title, body, data);
            return;
        }

        // check requirements
        if (appid == null || remoteMessage.getData() == null) {
            Log.e(TAG, "missing push application id.");
            return;
        }

        // insert into DB
        dispatchPush(appid, user, tsFirebase, remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        // Each refreshed token replaces the stored one; a failure to store it is only printed.
        Log.d(TAG, "on new Firebase token");
        try {
            // register token
            AppContext.getInstance().getSettings().setPushToken(token);
        } catch (ClientException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null rather than an empty Bundle when the payload has no entries, which is why the
     * notification path creates a Bundle itself.
     */
    private Bundle extractData(RemoteMessage remoteMessage) {
        Bundle bundle = null;

        Map<String, String> msgData = remoteMessage.getData();
        if (msgData != null && !msgData.isEmpty()) {
            // transform map into Bundle:
            bundle = new Bundle();
            for(Map.Entry<String, String> entry : msgData.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    /**
     * Parses "#appid" as a decimal integer: "12" yields 12, while "abc" throws
     * NumberFormatException, which is swallowed and leaves null.
     */
    private Integer extractAppId(RemoteMessage remoteMessage) {
        Integer appid = null;

        Map<String, String> msgData = remoteMessage.getData();
        if (msgData != null && !msgData.isEmpty()) {
            try {
                if (msgData.containsKey("#appid")) {
                    appid = Integer.valueOf(msgData.get("#appid"));
                }
            } catch (NumberFormatException nfe) {}
        }
        return appid;
    }

    private String extractUser(RemoteMessage remoteMessage) {
        String user = null;
        Map<String, String> msgData = remoteMessage.getData();
        if (msgData != null && !msgData.isEmpty()) {
            user = msgData.get("#user");
        }
        return user;
    }

    /**
     * Offers the push to the session manager first; when it is not consumed, or when there is no
     * session manager, the push is stored through the query service under the current settings
     * username.
     */
    private void dispatchPush(Integer appid, String user, Long ts, Map<String, String> data) {
        AppContext ac = AppContext.getInstance();
        BundleHost ah = ac.getSessionManager();
        if (ah != null) {
            // A false result falls through to the storage step below even though a session manager
            // exists.
            boolean consumed = ah.handlePush(appid, ts, data);
            if (consumed) {
                // RN subscriber processed push event
                return;
            }
        } else {
            // RN app instance is not available, init AppContext
            try {
                // If initialization fails the method returns here, before the later try whose
                // finally block would call deinitialize.
                ac.initialize(getApplicationContext());
            } catch (Exception e) {
                Log.e(TAG, "Exception in handling Push messages: " + e.getMessage());
                return;
            }
        }

        try {
            // handle push messages when RN subscriber is not running
            String u = ac.getSettings().getCurrentUsername();
            ServiceClient serviceClient = ac.getCloudService();
            // With no current username nothing is stored and the push is not kept anywhere.
            if (!StringUtils.isEmpty(u)) {
                boolean isSupported = serviceClient.isSupported(u);
                // When isSupported reports false, unselect runs before the insert and select after
                // it, so the insert is bracketed by that pair; an exception from insertObject
                // jumps to the catch and skips select.
                if (!isSupported) {
                    Log.d(TAG, "init user-related DB");
                    serviceClient.unselect(u);
                }
                serviceClient.getQueryService().insertObject(appid, ts, null, null, data);
                if (!isSupported) {
                    // close DB
                    serviceClient.select(u);
                    Log.d(TAG, "closed user-related DB");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in handling push message: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Deinitialization happens only on the path where this method initialized AppContext
            // itself.
            if (ah == null) { // only de-init AppContext when main RN app is not running
                ac.deinitialize();
            }
        }
    }

    private void showNotification(String title, String body, Bundle data) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setPackage limits intent resolution to components in the named package.
        intent.setPackage("com.ixlalix.operations");
        intent.putExtras(data);
        // FLAG_ONE_SHOT lets the pending intent fire only once; FLAG_IMMUTABLE prevents whoever
        // holds it from filling in or changing the intent.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        // A fresh request code per notification keeps the pending intents distinct; otherwise the
        // system would hand back an existing pending intent with an equal intent, which still
        // carries the older extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, AppContext.getInstance().nextNotificationId(), intent, flags);

        String channelId = this.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notification_alert)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // A second id is drawn here, separate from the request code above; a new id per call means
        // each notification is added rather than replacing an earlier one.
        int n = AppContext.getInstance().nextNotificationId();
        notificationManager.notify(n /* ID of notification */, notificationBuilder.build());
    }
}
