package com.ixlalix.operations.reactnative.nativeui.cortex;

import android.util.Log;

import barcode.scanner.BarcodeReader;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ViewManager implementation that handles CortexView events and its property values.
 */
public class CortexScanningViewManager extends SimpleViewManager<CortexView> {

    /**
     * Name under which JavaScript refers to this native view, returned by getName.
     */
    private static final String REACT_CLASS = "CortexScannerView";

    private final String TAG = CortexScanningViewManager.class.getSimpleName();

    /**
     * Each mounted view gets a new CortexView, and the prop setters below change only that
     * instance.
     */
    @Override
    protected CortexView createViewInstance(ThemedReactContext reactContext) {
        return new CortexView(reactContext);
    }

    /**
     * Registers every ScanEvent as a direct event whose JavaScript prop name equals its event
     * name, so the onBarcodeRead and onBarcodesRead props receive events whose getEventName
     * returns the same string.
     */
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        for (CortexScanningViewManager.ScanEvent event : CortexScanningViewManager.ScanEvent.values()) {
            builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
        }
        return builder.build();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Setters that affect displayed text or controls store the value and then call
     * updateVisibility; setters without that call only update the stored configuration or the
     * scanner.
     */
    @ReactProp(name = "acceptBarcodeButtonText")
    public void setAcceptBarcodeButtonText(CortexView view, String value) {
        Log.d(TAG, "setAcceptBarcodeButtonText()");

        view.getScannerConfiguration().setAcceptBarcodeButtonText(value);
        view.updateVisibility();
    }

    @ReactProp(name = "beepNativeEnabled")
    public void setBeepNativeEnabled(CortexView view, boolean value) {
        Log.d(TAG, "setBeepSuccessEnabled()");

        // Besides being stored, the value is passed straight to the decoder library's
        // enableBeepOnScan.
        view.getScannerConfiguration().setBeepNativeEnabled(value);
        view.getCortexDecoderLibrary().enableBeepOnScan(value);
    }

    @ReactProp(name = "beepSuccessEnabled")
    public void setBeepSuccessEnabled(CortexView view, boolean value) {
        Log.d(TAG, "setBeepSuccessEnabled()");

        view.getScannerConfiguration().setBeepSuccessEnabled(value);
    }

    @ReactProp(name = "checkDigitEnabled")
    public void setCheckDigitEnabled(CortexView view, boolean value) {
        Log.d(TAG, "setCheckDigitEnabled()");

        view.getScannerConfiguration().setCheckDigitEnabled(value);
    }

    @ReactProp(name = "continuousScan")
    public void setContinuousScan(CortexView view, boolean value) {
        Log.d(TAG, "setContinuousScan()");

        view.getScannerConfiguration().setContinuousScan(value);
        view.updateVisibility();
    }

    /**
     * defaultInt is what React Native passes when JavaScript sets the prop to null or removes it,
     * here 5000; the other defaultInt and defaultBoolean values work the same way.
     */
    @ReactProp(name = "continuousScanIdleTimeout", defaultInt = 5000)
    public void setContinuousScanIdleTimeout(CortexView view, int value) {
        Log.d(TAG, "setContinuousScanIdleTimeout()");

        view.getScannerConfiguration().setContinuousScanIdleTimeout(value);
    }

    /**
     * Interval and timeout values are stored as given, without range checks, so zero or negative
     * numbers reach the configuration unchanged.
     */
    @ReactProp(name = "continuousScanInterval", defaultInt = 50)
    public void setContinuousScanInterval(CortexView view, int value) {
        Log.d(TAG, "setContinuousScanInterval()");

        view.getScannerConfiguration().setContinuousScanInterval(value);
    }

    @ReactProp(name = "differentSymbolTimeout", defaultInt = 0)
    public void setDifferentSymbolTimeout(CortexView view, int value) {
        Log.d(TAG, "setDifferentSymbolTimeout()");

        view.getScannerConfiguration().setDifferentSymbolTimeout(value);
    }

    /**
     * Only non-null entries that CortexScanner.isBarcodeType accepts are kept. A list of one known
     * name, a null and an unknown string stores just the known name, and the same filtered types
     * are switched off on the scanner.
     */
    @ReactProp(name = "disabledBarcodes")
    public void setDisabledBarcodes(CortexView view, ReadableArray barcodeTypes) {
        Log.d(TAG, "setDisabledBarcodes()");

        List<String> types = new ArrayList<>();
        final CortexScanner cortexScanner = view.getCortexScanner();

        for (int index = 0; index < barcodeTypes.size(); index++) {
            String barcodeType = barcodeTypes.getString(index);
            if (barcodeType != null && CortexScanner.isBarcodeType(barcodeType)) {
                types.add(barcodeType);
            }
        }

        view.getScannerConfiguration().setDisabledBarcodes(types);
        cortexScanner.setBarcodeTypesEnabled(types, false);
    }

    /**
     * Takes a boxed Boolean so that a null prop counts as false. Only true acts on the scanner, by
     * calling enableMissingBarcodeTypes; false just records the setting and leaves the scanner's
     * types as they are.
     */
    @ReactProp(name = "enableAllBarcodes")
    public void setEnableAllBarcodes(CortexView view, Boolean value) {
        Log.d(TAG, "setEnableAllBarcodes()");

        boolean enabled = false;
        if (value != null && value) {
            enabled = true;
        }

        view.getScannerConfiguration().setEnableAllBarcodes(enabled);

        if (enabled) {
            view.getCortexScanner().enableMissingBarcodeTypes();
        }
    }

    /**
     * Uses the same filtering as setDisabledBarcodes, but the accepted types are switched on.
     */
    @ReactProp(name = "enabledBarcodes")
    public void setEnabledBarcodes(CortexView view, ReadableArray types) {
        Log.d(TAG, "setEnabledBarcodes()");

        final CortexScanner cortexScanner = view.getCortexScanner();
        List<String> buildinTypes = new ArrayList<>();

        for (int index = 0; index < types.size(); index++) {
            String type = types.getString(index);
            if (type != null && CortexScanner.isBarcodeType(type)) {
                buildinTypes.add(type);
            }
        }

        view.getScannerConfiguration().setEnabledBarcodes(buildinTypes);
        cortexScanner.setBarcodeTypesEnabled(buildinTypes, true);
    }

    @ReactProp(name = "filterGS1Identifier")
    public void setFilterGS1Identifier(CortexView view, boolean value) {
        Log.d(TAG, "setFilterGS1Identifier()");

        view.getScannerConfiguration().setFilterGS1Identifier(value);
    }

    @ReactProp(name = "highlightScannedBarcode", defaultBoolean = true)
    public void setHighlightScannedBarcode(CortexView view, boolean value) {
        Log.d(TAG, "setHighlightScannedBarcode()");

        view.getScannerConfiguration().setHighlightScannedBarcode(value);

        view.getCortexScanner().getScanner();
    }

    @ReactProp(name = "hintText")
    public void setHintText(CortexView view, String value) {
        view.getScannerConfiguration().setHintText(value);
        view.updateVisibility();
    }

    @ReactProp(name = "manualScanningButton")
    public void setManualScanningButton(CortexView view, boolean value) {
        Log.d(TAG, "setManualScanningButton()");

        view.getScannerConfiguration().setManualScanningButton(value);
        view.updateVisibility();
    }

    @ReactProp(name = "manualScanningButtonText")
    public void setManualScanningButtonText(CortexView view, String value) {
        Log.d(TAG, "setManualScanningButtonText()");

        view.getScannerConfiguration().setManualScanningButtonText(value);
        view.updateVisibility();
    }

    @ReactProp(name = "nativeUIItems", defaultBoolean = true)
    public void setNativeUIItems(CortexView view, boolean value) {
        Log.d(TAG, "setNativeUIItems()");

        view.getScannerConfiguration().setNativeUIItems(value);
        view.updateVisibility();
    }

    @ReactProp(name = "regionOfInterest")
    public void setRegionOfInterest(CortexView view, ReadableArray dims) {
        Log.d(TAG, "setRegionOfInterest()");

        List<Integer> regionOfInterest = new ArrayList<>();
        for (int index = 0; index < dims.size(); index++) {
            // getInt returns a primitive that is boxed, so each entry that reads as an int is kept
            // in order, and a four-element array gives a four-element region list.
            Integer dim = dims.getInt(index);
            if (dim != null) {
                regionOfInterest.add(dim);
            }
        }

        view.getScannerConfiguration().setRegionOfInterest(regionOfInterest);
        view.updateVisibility();
    }

    @ReactProp(name = "rescanBarcodeButtonText")
    public void setRescanBarcodeButtonText(CortexView view, String value) {
        Log.d(TAG, "serRescanBarcodeButtonText()");

        view.getScannerConfiguration().setRescanBarcodeButtonText(value);
        view.updateVisibility();
    }

    /**
     * Defaults to true and, like sameSymbolTimeout with its default of 60000, is only stored, with
     * no immediate scanner call.
     */
    @ReactProp(name = "sameSymbolEnabled", defaultBoolean = true)
    public void setSameSymbolEnabled(CortexView view, boolean value) {
        Log.d(TAG, "setSameSymbolEnabled()");

        view.getScannerConfiguration().setSameSymbolEnabled(value);
    }

    @ReactProp(name = "sameSymbolTimeout", defaultInt = 60000)
    public void setSameSymbolTimeout(CortexView view, int value) {
        Log.d(TAG, "setSameSymbolTimeout()");

        view.getScannerConfiguration().setSameSymbolTimeout(value);
    }

    /**
     * Sets the scanner's maximum decode count to 1 when true and 10 when false. If the scanner
     * object does not exist yet, only the stored setting changes.
     */
    @ReactProp(name = "scanningWindowMode", defaultBoolean = true)
    public void setScanningWindowMode(CortexView view, boolean value) {
        Log.d(TAG, "setScanningWindowMode()");

        view.getScannerConfiguration().setScanningWindowMode(value);

        final BarcodeReader scanner = view.getCortexScanner().getScanner();
        if (scanner != null) {
            scanner.setMaxDecodeCount(value ? 1 : 10);
        }
    }

    @ReactProp(name = "userConfirmationRequired")
    public void setUserConfirmationRequired(CortexView view, boolean value) {
        Log.d(TAG, "setUserConfirmationRequired()");

        view.getScannerConfiguration().setUserConfirmationRequired(value);
    }

    /**
     * Event names shared by the exported event constants and by the events' getEventName. toString
     * returns the JavaScript name, so changing a constant's text changes the JavaScript prop name.
     */
    public enum ScanEvent {
        EVENT_ON_BARCODE_READ("onBarcodeRead"),
        EVENT_ON_BARCODES_READ("onBarcodesRead");

        private final String mapName;

        ScanEvent(final String text) {
            this.mapName = text;
        }

        @Override
        public String toString() {
            return mapName;
        }
    }

}
