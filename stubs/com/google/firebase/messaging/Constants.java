// Stand-in for Firebase Messaging's Constants (com.google.firebase.messaging.Constants): only the
// helper that takes the sender's own data entries out of a push intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;
import android.util.ArrayMap;

public final class Constants {

    public static final class MessagePayloadKeys {

        /**
         * Keeps the String extras whose keys are not reserved for the messaging service (the
         * "google." and "gcm." prefixes, "from", "message_type", "collapse_key").
         */
        public static ArrayMap<String, String> extractDeveloperDefinedPayload(Bundle bundle) {
            ArrayMap<String, String> data = new ArrayMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    data.put(key, (String) value);
                }
            }
            return data;
        }
    }
}
