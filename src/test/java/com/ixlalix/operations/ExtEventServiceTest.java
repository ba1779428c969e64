/*
 * Checks that a barcode value, sent as a Message to the Messenger that ExtEventService returns
 * from onBind, is emitted to the running React context as an extEvt event, and that the sender's
 * replyTo Messenger gets exactly one reply.
 */
package com.ixlalix.operations;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.ixlalix.operations.services.extevents.ExtEventService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExtEventServiceTest {

    @Test
    public void barcodeValueSentToTheBoundServiceReachesTheRunningBundleAndIsAnswered() throws Exception {
        TestApp.start(null);
        Messenger service = new Messenger(Robolectric.buildService(ExtEventService.class).create().get().onBind(new Intent()));
        List<Message> replies = new ArrayList<>();
        Message message = Message.obtain();
        message.getData().putString("barcodeValue", "4711");
        // The reply handler copies each message with Message.obtain, because the looper recycles a
        // message once its handler returns.
        message.replyTo = new Messenger(new Handler(Looper.getMainLooper(), reply -> replies.add(Message.obtain(reply))));

        service.send(message);
        shadowOf(Looper.getMainLooper()).idle();

        List<Map.Entry<String, Object>> events = TestApp.reactContext().getEmittedEvents();
        // Only the last event is checked, so events emitted earlier during the start don't affect
        // the result.
        Map.Entry<String, Object> last = events.get(events.size() - 1);
        assertEquals("extEvt {value=4711}", last.getKey() + " " + last.getValue());
        assertEquals(1, replies.size());
    }
}
