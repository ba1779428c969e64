package com.ixlalix.operations.reactnative.nativeui.cortex;

import java.util.List;

/**
 * Interface for receiving scanner callbacks.
 */
public interface CortexListener {
    
    /**
     * Callback invoked when corner points have been found.
     */
    void onCornersFound(List<int[]> corners);
    
    /**
     * Callback invoked when corner points for a barcode have been received.
     */
    void onBarcodeCornersReceived(int[] corners);
    
    /**
     * Callback invoked when the scanner emits a read event.
     */
    void onBarcodeEmitted(BarcodeData value);
    
    /**
     * Callback invoked when a barcode has been read.
     */
    void onBarcodeRead(BarcodeData value);
    
    /**
     * Callback invoked when multiple barcodes are read.
     */
    void onBarcodesRead(BarcodeData[] data);
}
