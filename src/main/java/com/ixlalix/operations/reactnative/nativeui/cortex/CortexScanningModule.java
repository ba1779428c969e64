/*
 * Exposes commands that JavaScript sends to a scanner view identified by its React tag: release
 * it, accept the pending barcode, accept all collected barcodes, clear them, or restart scanning.
 * Each command logs and then queues a UIBlock on the UIManagerModule, so the view lookup and
 * scanner call run on the UI thread in order with other queued UI operations. Inside the block the
 * tag is resolved and cast to CortexView, and the command is applied to its CortexScanner. For the
 * accept commands, barcodes are sent as events through the UIManager event dispatcher, and the
 * outcome returns to JavaScript through the success and error callbacks.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.LogTarget;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;

import java.util.List;

public class CortexScanningModule extends ReactContextBaseJavaModule {

    /**
     * Prefix for the messages handed to the error callbacks.
     */
    private static final String TAG = "CortexScanningModule";

    public CortexScanningModule(ReactApplicationContext reactContext) {
        super(reactContext);

        OpsLogger.debug(LogTags.of("NativeUIModule", "CortexScanner"),
                "Init CortexScanningModule()", LogTarget.CONSOLE_ONLY, getClass());
    }

    @Override
    public String getName() {
        return "CortexScanningModule";
    }

    /**
     * Takes no callbacks, so exceptions are only printed, and a tag that resolves to null does
     * nothing.
     */
    @ReactMethod
    public void releaseScanner(int viewTag) {
        OpsLogger.debug(LogTags.of("NativeUIModule", "CortexScanner"),
                "Release CortexScanningModule with viewTag=" + viewTag, LogTarget.CONSOLE_ONLY, getClass());

        getReactApplicationContext().getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                try {
                    // The cast throws if the tag belongs to another view type, and that exception
                    // is caught below like any other.
                    final CortexView cortexView =
                            (CortexView) nativeViewHierarchyManager.resolveView(viewTag);
                    if (cortexView != null) {
                        cortexView.getCortexScanner().release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dispatches the pending barcode of the view as onBarcodeRead event.
     */
    @ReactMethod
    public void acceptBarcode(int viewTag, Callback successCallback, Callback errorCallback) {
        OpsLogger.debug(LogTags.of("NativeUIModule", "CortexScanner"),
                "CortexScanningModule AcceptBarcode on viewTag=" + viewTag, LogTarget.CONSOLE_ONLY, getClass());

        getReactApplicationContext().getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                try {
                    final CortexView cortexView =
                            (CortexView) nativeViewHierarchyManager.resolveView(viewTag);
                    // When the tag resolves to null, neither callback is invoked, whereas
                    // acceptBarcodes, clearBarcodes and rescanBarcode still report success in that
                    // case.
                    if (cortexView != null) {
                        // When takePendingResult returns null, no event is sent, but success is
                        // still reported.
                        final BarcodeData barcode = cortexView.getCortexScanner().takePendingResult();
                        if (barcode != null) {
                            // Dispatch an event directly with the correct tag
                            BarcodeEvent event = BarcodeEvent.obtain(viewTag, barcode);

                            // The event carries the view tag, so the onBarcodeRead handler of that
                            // view receives value and type. The dispatcher may merge it with a
                            // queued event that has the same name, tag and coalescing key.
                            getReactApplicationContext()
                                    .getNativeModule(UIManagerModule.class)
                                    .getEventDispatcher()
                                    .dispatchEvent(event);
                        }

                        successCallback.invoke();
                    }
                } catch (Exception e) {
                    // Any exception from lookup, cast, scanner or dispatch comes back as
                    // "CortexScanningModule.acceptBarcode() failed: " followed by the exception
                    // message.
                    errorCallback.invoke(TAG + ".acceptBarcode() failed: " + e.getMessage());
                }
            }
        });
    }

    @ReactMethod
    public void acceptBarcodes(int viewTag, Callback successCallback, Callback errorCallback) {
        OpsLogger.debug(LogTags.of("NativeUIModule", "CortexScanner"),
                "CortexScanningModule AcceptBarcodes on viewTag=" + viewTag,
                LogTarget.CONSOLE_ONLY, getClass());

        getReactApplicationContext().getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                try {
                    final CortexView cortexView = (CortexView) nativeViewHierarchyManager.resolveView(viewTag);
                    if (cortexView != null) {
                        // The collected barcodes come back as one list and go out as a single
                        // BarcodeListEvent; a null list sends nothing.
                        final List<BarcodeData> barcodeList =
                                cortexView.getCortexScanner().drainBarcodes();

                        if (barcodeList != null) {
                            // Dispatch an event directly with the correct tag
                            BarcodeListEvent event = BarcodeListEvent.obtain(viewTag, barcodeList);

                            getReactApplicationContext()
                                    .getNativeModule(UIManagerModule.class)
                                    .getEventDispatcher()
                                    .dispatchEvent(event);
                        }
                    }

                    // Success fires even when no view matched the tag or no list was returned.
                    successCallback.invoke();
                } catch (Exception e) {
                    errorCallback.invoke(TAG + ".acceptBarcodes() failed: " + e.getMessage());
                }
            }
        });
    }

    @ReactMethod
    public void clearBarcodes(int viewTag, Callback successCallback, Callback errorCallback) {
        OpsLogger.debug(LogTags.of("NativeUIModule", "CortexScanner"),
                "CortexScanningModule ClearBarcode on viewTag=" + viewTag, LogTarget.CONSOLE_ONLY, getClass());

        getReactApplicationContext().getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                try {
                    final CortexView cortexView = (CortexView) nativeViewHierarchyManager.resolveView(viewTag);
                    if (cortexView != null) {
                        cortexView.getCortexScanner().clearBarcodes();
                    }

                    successCallback.invoke();
                } catch (Exception e) {
                    errorCallback.invoke(TAG + ".clearBarcodes() failed: " + e.getMessage());
                }
            }
        });
    }

    @ReactMethod
    public void rescanBarcode(int viewTag, Callback successCallback, Callback errorCallback) {
        OpsLogger.debug(LogTags.of("NativeUIModule", "CortexScanner"),
                "CortexScanningModule ReScanBarcode on viewTag=" + viewTag,
                LogTarget.CONSOLE_ONLY, getClass());

        // Calls startScanning on the view's scanner; a tag that resolves to null still gets the
        // success callback.
        getReactApplicationContext().getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                try {
                    final CortexView cortexView = (CortexView) nativeViewHierarchyManager.resolveView(viewTag);
                    if (cortexView != null) {
                        cortexView.getCortexScanner().startScanning();
                    }

                    successCallback.invoke();
                } catch (Exception e) {
                    errorCallback.invoke(TAG + ".rescanBarcode() failed: " + e.getMessage());
                }
            }
        });
    }

}
