/*
 * Holds the scanner's settings as plain fields with defaults, written through setters and read
 * back by CortexView and the scanner through getters. Most setters only store a value.
 * setRegionOfInterest also pushes a decode region into the BarcodeReader straight away, converting
 * screen values into decoder preview coordinates. Label getters fall back to their defaults when a
 * label has been set to null, and getCorners returns null for an invalid region list. toString
 * reflects over the declared fields for debugging output.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import android.util.DisplayMetrics;

import app.host.AppContext;
import barcode.scanner.BarcodeReader;
import barcode.scanner.model.PreviewSize;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Encapsulates configurable state of the scanner component.
 */

public class ScannerConfiguration {
    
    private final String tag = ScannerConfiguration.class.getSimpleName();
    
    private String message = null;
    private boolean paused = false;
    private boolean repeatAllowed = false;
    private boolean beepEnabled = true;
    private boolean vibrateEnabled = false;
    /**
     * The default window of 60000 ms is what RecentReadFilter compares against;
     * setSameSymbolTimeout replaces it.
     */
    private int debounceMillis = 60000;
    private int rotation = 0;
    private boolean inverted = false;
    private boolean sendEventsEnabled = true;
    private int timeoutMillis = 5000;
    private int maxResults = 50;
    private List<String> allowedFormats = new ArrayList<>();
    private List<String> formats = new ArrayList<>();
    private boolean ignoreErrors = false;
    private boolean loggingEnabled = false;
    private boolean torchOn = false;
    private boolean exitOnRead = false;
    private boolean scanButtonVisible = false;
    
    private String scanLabel = "SCAN";
    private String rescanLabel = "RE-SCAN";
    private String confirmLabel = "OK";
    
    private boolean previewVisible = true;
    private boolean overlayVisible = true;
    private boolean pickerVisible = true;
    /**
     * Empty by default, which isInvalidCorners treats as invalid, so getCorners returns null until
     * a valid list is set.
     */
    private List<Integer> corners = new ArrayList<>();
    
    /**
     * Kept so that setRegionOfInterest can write region values directly into the reader.
     */
    private BarcodeReader decoder;
    
    public ScannerConfiguration(BarcodeReader decoder) {
        this.decoder = decoder;
    }
    
    // only the first of the four values is examined
    private boolean isInvalidCorners(List<Integer> corners) {
        // Null or a size other than 4 is invalid. Otherwise the first value alone decides:
        // negative or zero means invalid, and positive means valid whatever the others are. For
        // example, [0,10,200,300] is invalid while [5,10,200,300] is valid.
        boolean invalid = true;
        if (corners != null && corners.size() == 4) {
            Iterator<Integer> iterator = corners.iterator();
            if (iterator.hasNext()) {
                Integer corner = iterator.next();
                if (corner < 0) {
                    return true;
                }
                if (corner > 0) {
                    invalid = false;
                }
            }
        }
        return invalid;
    }
    
    public void setHighlightScannedBarcode(boolean value) {
        pickerVisible = value;
    }
    
    public void setHintText(String value) {
        message = value;
    }
    
    public void setManualScanningButton(boolean value) {
        scanButtonVisible = value;
    }
    
    public void setManualScanningButtonText(String value) {
        scanLabel = value;
    }
    
    public void setNativeUIItems(boolean value) {
        previewVisible = value;
    }
    
    /**
     * The list is stored by reference, not copied, so later changes made by the caller show
     * through getCorners. An invalid list clears the reader's region and limits it to one decode
     * per frame.
     */
    public void setRegionOfInterest(List<Integer> value) {
        corners = value;
        if (isInvalidCorners(corners)) {
            // reset the ROI enclosure
            decoder.setRoiLeft(0);
            decoder.setRoiTop(0);
            decoder.setRoiWidth(0);
            decoder.setRoiHeight(0);
            decoder.setRoiEnsured(false);
            decoder.setMaxDecodeCount(1);
        }
        else {
            PreviewSize ds = decoder.getCurrentDecoderSize();
            int pw = ds.width;
            int ph = ds.height;
            // retrieve the phone's screen width in pixels
            DisplayMetrics metrics = new DisplayMetrics();
            AppContext.getInstance().getActivity()
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);
            // Scaling uses the preview height over the screen width in pixels, with the axes
            // swapped. Index 1 becomes left, 3 becomes width, 2 becomes height, and the top is
            // measured up from the bottom. Example: preview height 1080 on a 1080 px-wide screen
            // gives a ratio of 1.0, so [100,200,300,400] yields left 200, width 400, height 300
            // and top 1080−100−300=680.
            double ratio = (double)ph / (double)metrics.widthPixels;
            int left = (int)((double)corners.get(1) * ratio);
            int width = (int)((double)corners.get(3) * ratio);
            int height = (int)((double)corners.get(2) * ratio);
            int top = ph - (int) ((double) corners.get(0) * ratio) - height;
            decoder.setRoiLeft(left);
            decoder.setRoiTop(top);
            decoder.setRoiWidth(width);
            decoder.setRoiHeight(height);
            decoder.setRoiEnsured(true);
        }
    }
    
    public void setRescanBarcodeButtonText(String value) {
        rescanLabel = value;
    }
    
    /**
     * Stores into beepEnabled, which isBeepEnabled reports.
     */
    public void setSameSymbolEnabled(boolean b) {
        beepEnabled = b;
    }
    
    /**
     * Replaces the window read by getDebounceMillis.
     */
    public void setSameSymbolTimeout(int value) {
        debounceMillis = value;
    }
    
    public void setScanningWindowMode(boolean value) {
        overlayVisible = value;
    }
    
    /**
     * Stores into exitOnRead, which isExitOnRead reports.
     */
    public void setUserConfirmationRequired(boolean b) {
        exitOnRead = b;
    }
    
    public String getConfirmLabel() {
        return confirmLabel == null ? "OK" : confirmLabel;
    }
    
    public int getMaxResults() {
        return maxResults;
    }
    
    public List<String> getFormats() {
        return formats;
    }
    
    public String getMessage() {
        return message;
    }
    
    /**
     * @return the corners, or null.
     */
    public List<Integer> getCorners() {
        // Returns the stored list itself when it is valid, not a copy.
        return isInvalidCorners(corners) ? null : corners;
    }
    
    public String getRescanLabel() {
        return rescanLabel == null ? "RE-SCAN" : rescanLabel;
    }
    
    public String getScanLabel() {
        return scanLabel == null ? "SCAN" : scanLabel;
    }
    
    public int getDebounceMillis() {
        return debounceMillis;
    }
    
    public boolean hasMessage() {
        return message != null && message.length() > 0;
    }
    
    /**
     * True only when setBeepSuccessEnabled(true) has been called and setBeepNativeEnabled(false)
     * has been called.
     */
    public boolean isInverted() {
        return inverted && !sendEventsEnabled;
    }
    
    public boolean isRepeatAllowed() {
        return repeatAllowed;
    }
    
    public boolean isPickerVisible() {
        return pickerVisible;
    }
    
    public boolean isScanButtonVisible() {
        return scanButtonVisible;
    }
    
    public boolean isPreviewVisible() {
        return previewVisible;
    }
    
    public boolean isBeepEnabled() {
        return beepEnabled;
    }
    
    public boolean isExitOnRead() {
        return exitOnRead;
    }
    
    public void setAcceptBarcodeButtonText(String value) {
        confirmLabel = value;
    }
    
    public void setBeepSuccessEnabled(boolean b) {
        inverted = b;
    }
    
    public void setBeepNativeEnabled(boolean b) {
        sendEventsEnabled = b;
    }
    
    public void setCheckDigitEnabled(boolean b) {
        vibrateEnabled = b;
    }
    
    public void setContinuousScan(boolean b) {
        this.repeatAllowed = b;
    }
    
    /**
     * Lists every declared field of this class, including tag and decoder, one per line. A field
     * that cannot be read prints the exception to standard output and leaves its line ending after
     * the colon.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        String newline = System.getProperty("line.separator");
        s.append(this.getClass().getName());
        s.append(" Object {");
        s.append(newline);
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            s.append("  ");
            try {
                s.append(field.getName());
                s.append(": ");
                s.append(field.get(this));
            }
            catch (IllegalAccessException e) {
                System.out.println(e);
            }
            s.append(newline);
        }
        s.append("}");
        
        return s.toString();
    }
    
    public void setContinuousScanIdleTimeout(int value) {
        timeoutMillis = value;
    }
    
    public void setContinuousScanInterval(int value) {
        // Stores into maxResults, which getMaxResults returns.
        maxResults = value;
    }
    
    public void setDifferentSymbolTimeout(int value) {
        rotation = value;
    }
    
    /**
     * A null argument leaves the current list unchanged. Otherwise the contents are replaced in
     * place with copied elements, so later edits to the argument have no effect; getFormats
     * returns this live list.
     */
    public void setDisabledBarcodes(List<String> value) {
        if (value != null) {
            formats.clear();
            formats.addAll(value);
        }
    }
    
    public void setEnableAllBarcodes(boolean value) {
        paused = value;
    }
    
    public void setFilterGS1Identifier(boolean b) {
        torchOn = b;
    }
    
    /**
     * Same replace-in-place rule as setDisabledBarcodes, applied to allowedFormats.
     */
    public void setEnabledBarcodes(List<String> value) {
        if (value != null) {
            allowedFormats.clear();
            allowedFormats.addAll(value);
        }
    }
}
