/*
 * React Native event that delivers one scanned barcode to the view with the given tag. obtain
 * reuses an instance from a pool sized three or creates a new one, and initialize sets the view
 * tag and data. dispatch serializes target, value and type into a map sent under the onBarcodeRead
 * name.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import app.util.ObjectPool;

/**
 * Event for the onBarcodeRead event
 */
public class BarcodeEvent extends Event<BarcodeEvent> {
    private static final ObjectPool<BarcodeEvent> EVENT_POOL = new ObjectPool<>(3);
    private BarcodeData barcodeData;

    private BarcodeEvent() {
    }

    private void initialize(int viewTag, BarcodeData barcodeData) {
        super.init(viewTag);
        this.barcodeData = barcodeData;
    }

    public static BarcodeEvent obtain(int viewTag, BarcodeData barcodeData) {
        BarcodeEvent event = EVENT_POOL.acquire();
        if (event == null) {
            event = new BarcodeEvent();
        }

        event.initialize(viewTag, barcodeData);
        return event;
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("target", getViewTag());
        eventData.putString("barcodeValue", barcodeData.getBarcodeValue());
        eventData.putString("barcodeType", barcodeData.getBarcodeType());
        return eventData;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    /**
     * Events with the same barcode value share a key, and the remainder keeps the hash inside the
     * short range, so "ABC" with hash 64578 gets 31811. The barcode value must be non-null here.
     */
    @Override
    public short getCoalescingKey() {
        // A string is used to create the key which is turned into a short hash code
        return (short) (barcodeData.getBarcodeValue().hashCode() % Short.MAX_VALUE);
    }

    @Override
    public String getEventName() {
        return CortexScanningViewManager.ScanEvent.EVENT_ON_BARCODE_READ.toString();
    }
}
