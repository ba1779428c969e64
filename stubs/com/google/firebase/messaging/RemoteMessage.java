// Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging.RemoteMessage): a push
// message over the Bundle of its intent extras ("google.sent_time", "gcm.notification.title",
// "gcm.notification.body", and the sender's own data entries).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Milliseconds since the epoch; 0 when the extras carry no send time.
     */
    public long getSentTime() {
        return bundle.getLong("google.sent_time");
    }

    public Map<String, String> getData() {
        return Constants.MessagePayloadKeys.extractDeveloperDefinedPayload(bundle);
    }

    /**
     * Null unless the extras carry a notification title or body.
     */
    public Notification getNotification() {
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        if (title == null && body == null) {
            return null;
        }
        return new Notification(title, body);
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
