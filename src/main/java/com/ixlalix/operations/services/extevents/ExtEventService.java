/*
 * Bound service that turns each message sent to its Messenger into an "extEvt" event for the React
 * Native JavaScript side, carrying the message's "barcodeValue" string as "value". After emitting,
 * it answers the sender with an empty message when a reply Messenger was attached. While no React
 * context exists, messages are dropped without any reply.
 */
package com.ixlalix.operations.services.extevents;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import app.host.AppContext;

public class ExtEventService extends Service {

    private final String tag = ExtEventService.class.getSimpleName();
    /**
     * The no-argument Handler constructor ties EventHandler to the looper of the thread that
     * constructs the service, so messages are handled on that thread.
     */
    private final Messenger messenger = new Messenger(new EventHandler());

    public ExtEventService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    class EventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            ReactContext react = AppContext.getInstance().getReactContext();
            if (react != null) {
                WritableMap params = Arguments.createMap();
                // Concatenating with an empty string turns a missing key into the text "null", so
                // JavaScript always receives a string here.
                params.putString("value", "" + msg.getData().getString("barcodeValue"));

                // send event to JS
                react.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("extEvt", params);

                if (msg.replyTo != null) {
                    try {
                        msg.replyTo.send(Message.obtain());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
