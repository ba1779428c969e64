/*
 * Carries a list of barcode reads from a native view to JavaScript as a single event. obtain takes
 * an instance from a small pool or creates one, and setup binds the view tag and the list. The
 * list is turned into a map only when dispatch is called. That map holds the target view tag and
 * an array of value/type entries.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.List;

import app.util.ObjectPool;

public class BarcodeListEvent extends Event<BarcodeListEvent> {

    private List<BarcodeData> barcodes;

    /**
     * Holds at most three idle instances for reuse by obtain.
     */
    private static final ObjectPool<BarcodeListEvent> POOL = new ObjectPool<>(3);


    /**
     * Private constructor.
     */
    private BarcodeListEvent() {
        // no-op
    }

    /**
     * Configures the event.
     *
     * @param viewTag The view id.
     * @param barcodes The barcodes that have been read.
     */
    private void setup(final int viewTag, final List<BarcodeData> barcodes) {
        super.init(viewTag);
        this.barcodes = barcodes;
    }


    /**
     * When the pool has no idle instance, acquire yields null and a new event is built. Either
     * way, setup re-initializes the base event with the tag, so a reused instance keeps no earlier
     * tag or list.
     */
    public static BarcodeListEvent obtain(final int viewTag, final List<BarcodeData> barcodes) {
        BarcodeListEvent event = POOL.acquire();
        if (event == null) {
            event = new BarcodeListEvent();
        }
        event.setup(viewTag, barcodes);
        return event;
    }




    /**
     * For two reads the result is {target: tag, barcodeData: [{barcodeValue, barcodeType},
     * {barcodeValue, barcodeType}]}. An empty list gives an empty barcodeData array.
     */
    private WritableMap serializeEventData() {
        WritableMap event = Arguments.createMap();
        event.putInt("target", getViewTag());

        WritableArray barcodesArray = Arguments.createArray();
        for (BarcodeData barcode : this.barcodes) {
            WritableMap barcodeData = Arguments.createMap();
            barcodeData.putString("barcodeValue", barcode.getBarcodeValue());
            barcodeData.putString("barcodeType", barcode.getBarcodeType());
            barcodesArray.pushMap(barcodeData);
        }
        event.putArray("barcodeData", barcodesArray);

        return event;
    }


    @Override
    public void dispatch(RCTEventEmitter emitter) {
        emitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    @Override
    public String getEventName() {
        return CortexScanningViewManager.ScanEvent.EVENT_ON_BARCODES_READ.toString();
    }
    @Override
    public short getCoalescingKey() {
        // Lists with the same string form share a key. A hash of 40000 gives 40000 % 32767 = 7233.
        // A hash of -40000 gives -7233, because Java's % keeps the sign of the dividend, so keys
        // range from -32766 to 32766.
        return (short)(this.barcodes.toString().hashCode()%Short.MAX_VALUE);
    }
}
