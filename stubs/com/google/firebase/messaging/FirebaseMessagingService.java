// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging.
// FirebaseMessagingService): a plain Android Service; a push arrives when a caller hands a
// RemoteMessage to onMessageReceived, a new token when a caller hands it to onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
