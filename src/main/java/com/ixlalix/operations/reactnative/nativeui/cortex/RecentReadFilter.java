package com.ixlalix.operations.reactnative.nativeui.cortex;

import java.util.HashMap;

/**
 * Shared filter for recent reads, which eliminates duplicates and enforces a
 * timed debounce period.
 */
public class RecentReadFilter {
    
    /**
     * We will only look for duplicates within the debounce period
     * given by this configuration.
     */
    private ScannerConfiguration config;
    
    /**
     * We use the HashMap class to map barcode text into the timestamp when
     * that barcode was last seen.
     */
    private final HashMap<String, Long> lastReadTimes;
    
    public RecentReadFilter(ScannerConfiguration config) {
        this.config = config;
        lastReadTimes = new HashMap<>();
    }
    
    public void clear() {
        lastReadTimes.clear();
    }
    
    /**
     * Returns true only for a text seen within the last debounceMillis. Only non-duplicates
     * refresh the stored time, so repeated reads don't keep extending the window; e.g. with 60000
     * ms, reads at 0 s and 30 s give one accepted read, and a read at 61 s is accepted again.
     */
    public boolean isDuplicate(String barcodeText) {
        long now = System.currentTimeMillis();
        boolean duplicate = lastReadTimes.containsKey(barcodeText)
                && (now - lastReadTimes.get(barcodeText) < config.getDebounceMillis());
        if (!duplicate) {
            lastReadTimes.put(barcodeText, now);
        }
        return duplicate;
    }
}
