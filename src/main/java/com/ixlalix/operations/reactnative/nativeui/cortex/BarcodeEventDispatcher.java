/*
 * Forwards barcode reads from a native view to React Native as view events. Each method switches
 * to the native modules queue thread. There it obtains a pooled event tagged with the view's id
 * and hands it to the UIManager's event dispatcher.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import android.view.ViewGroup;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;

import java.util.List;

public class BarcodeEventDispatcher {

    public static void dispatchBarcodeRead(final ViewGroup view, final BarcodeData barcode) {
        // The view must have been created with a ReactContext; any other Context makes this cast
        // throw ClassCastException.
        final ReactContext reactContext = (ReactContext) view.getContext();
        reactContext.runOnNativeModulesQueueThread(new Runnable() {
            @Override
            public void run () {
                BarcodeEvent event = BarcodeEvent.obtain(view.getId(), barcode);
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(event);
            }
        });
    }

    public static void dispatchBarcodeList(final ViewGroup view, final List<BarcodeData> barcodes) {
        final ReactContext reactContext = (ReactContext) view.getContext();
        reactContext.runOnNativeModulesQueueThread(new Runnable() {
            @Override
            public void run () {
                // The list is passed by reference and is only serialized when the event is
                // dispatched, so any change to it before then shows up in the payload.
                BarcodeListEvent event = BarcodeListEvent.obtain(view.getId(), barcodes);
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(event);
            }
        });
    }
}
