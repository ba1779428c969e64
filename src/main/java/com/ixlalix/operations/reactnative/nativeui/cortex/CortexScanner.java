/*
 * Wraps a camera barcode reader for a React Native screen. It configures the reader and its
 * symbologies, follows the host activity's lifecycle, and turns decode callbacks into listener
 * calls. Starting goes through a main-looper handler that opens the preview and begins decoding
 * unless paused. Each single read stops decoding and passes a duplicate check. It is then queued
 * in a list, held as one pending result, or sent straight to the listener, depending on the
 * configuration. The handler, the stored reads and the paused flag are shared by the lifecycle
 * callbacks, the decode callbacks and the public start and stop methods.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.ixlalix.operations.utils.ClientException;

import java.util.ArrayList;
import java.util.List;

import app.host.AppContext;
import barcode.scanner.camera.FocusMode;
import barcode.scanner.model.DecodeDetails;
import barcode.scanner.license.LicenseCallback;
import barcode.scanner.license.LicenseStatus;
import barcode.scanner.util.DebugLog;
import app.codec.PermissionUtils;
import barcode.scanner.BarcodeReader;
import barcode.scanner.DecodeCallback;
import settings.AppConfig;
import barcode.scanner.format.BarcodeFormat;
import com.codecorp.symbology.SymbologySettings.*;

public class CortexScanner implements DecodeCallback, LifecycleEventListener {

    private final String TAG = CortexScanner.class.getSimpleName();
    private BarcodeReader scanner;
    /**
     * Built around the reader in initScanner; its flags decide how onDecoded and emitBarcode route
     * each read.
     */
    private ScannerConfiguration settings;
    private ToneBeeper feedback;
    /**
     * Consulted in onDecoded only when isBeepEnabled() is true; resetDuplicateFilter empties it.
     */
    private RecentReadFilter duplicateFilter;
    /**
     * May stay null; most callbacks check for null before use, but the exit-on-read branch of
     * emitBarcode does not.
     */
    private CortexListener listener;

    private final Context context;
    /**
     * Application settings from AppContext; supplies the license values and the usage timestamps
     * widened by syncTimeWindow.
     */
    private AppConfig timeWindow;
    private ReactContext reactContext;
    /**
     * Bound to the main looper, so every posted task (start, listener notification, shared-object
     * close) runs in posting order on the UI thread.
     */
    private Handler handler;
    /**
     * Accumulates reads when both exit-on-read and repeat-allowed are on; emptied by drainBarcodes
     * or clearBarcodes.
     */
    private List<BarcodeData> barcodes;
    /**
     * Holds the single latest read when exit-on-read is on without repeat; consumed by
     * takePendingResult.
     */
    private BarcodeData pendingResult;

    /**
     * When true, scheduleStart opens only the camera preview and decoding waits for an explicit
     * startDecoder call.
     */
    private boolean paused = false;

    public CortexScanner(ReactContext context) {
        this.context = context;
        this.timeWindow = AppContext.getInstance().getSettings();
        this.reactContext = context;

        this.handler = new Handler(Looper.getMainLooper());
        this.barcodes = new ArrayList<>();

        // Records the current time in the usage window before the reader is built; initScanner
        // then obtains the reader, licenses it, disables every symbology and registers for
        // lifecycle events.
        syncTimeWindow();
        initScanner();
    }

    /**
     * Matches exact, case-sensitive BarcodeType constant names: "qr_code" returns true, while
     * "QR_CODE" and null return false. Callers can check here before setBarcodeTypeEnabled, whose
     * valueOf throws IllegalArgumentException for unknown names.
     */
    public static boolean isBarcodeType(String value) {
        BarcodeType[] values = BarcodeType.values();

        for (int i = 0; i < values.length; i++) {
            if (values[i].name().equals(value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs on the main thread through the handler. paused is read when the task runs, not when it
     * is posted, so a pause arriving in between still keeps the decoder off.
     */
    private void scheduleStart() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
            CortexScanner.this.scanner.startCameraPreview();
            if (!paused) {
                CortexScanner.this.startDecoder();
            }
            }
        });
    }

    private void emitBarcode(final String value, final BarcodeFormat format) {
        BarcodeData barcodeData = new BarcodeData(value, format.name());
        // Clearing first means that a read taking the list or direct path drops any earlier
        // pending result.
        this.pendingResult = null;
        // With exit-on-read on, the read is stored and the listener is told on the main thread. It
        // gets a separate BarcodeData copy, and this branch requires a listener to have been set.
        if (settings.isExitOnRead()) {
            if (settings.isRepeatAllowed()) {
                barcodes.add(barcodeData);
            } else {
                this.pendingResult = barcodeData;
            }
            this.handler.post(new Runnable() {
            @Override
            public void run() {
                CortexScanner.this.listener.onBarcodeRead(new BarcodeData(value, format.name()));
            }
            });
        } else if (listener != null) {
            // Without exit-on-read, the listener is called synchronously on the thread that
            // delivered the decode callback.
            listener.onBarcodeEmitted(new BarcodeData(value, format.name()));
        }

        // The tone is tied to the isInverted() flag of the configuration, not to the beep setting.
        if (settings.isInverted()) {
            this.feedback.playTone(24);
        }
    }

    private void syncTimeWindow() {
        // Widens the stored window so that it contains now. For example, min 1000, max 5000 and
        // now 7000 leave min at 1000 and set max to 7000. Any ClientException from these getters
        // or setters is swallowed, so construction continues.
        try {
            Long now = System.currentTimeMillis();

            Long minBarcodeScanningTimestamp = timeWindow.getBarcodeScanningUsageMinTimestamp();
            Long maxBarcodeScanningTimestamp = timeWindow.getBarcodeScanningUsageMaxTimestamp();

            timeWindow.setBarcodeScanningUsageMinTimestamp(Math.min(minBarcodeScanningTimestamp, now));
            timeWindow.setBarcodeScanningUsageMaxTimestamp(Math.max(maxBarcodeScanningTimestamp, now));
        } catch (ClientException e) {

        }

    }

    private void checkActivation() {
        // Licensing runs only for flavor code "E"; other flavors skip activation entirely.
        if (scanner.getFlavorCode().equals("E")) {
            // The callback is registered before the key is set and activation starts, so the
            // activation result reaches it. A valid license does nothing, an expired one shows the
            // expiry toast, and any other status shows the invalid toast.
            scanner.setLicenseCallback(new LicenseCallback() {
                @Override
                public void onLicenseStatus(LicenseStatus result) {
                    Log.d(TAG, "onActivationResult:" + result);
                    switch (result) {
                    case LicenseStatus_LicenseValid:
                        return;

                    case LicenseStatus_LicenseExpired:
                        Toast.makeText(CortexScanner.this.context, "BarcodeScanning License expired. Please contact your system administrator.", Toast.LENGTH_SHORT).show();

                        break;


                    default:
                        Toast.makeText(CortexScanner.this.context, "BarcodeScanning License invalid. Please contact your system administrator.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The customer id goes to setLicenseKey and the license key to activateLicense, in
            // that order.
            scanner.setLicenseKey(timeWindow.getBarcodeScanningLicenseCustomerId());
            scanner.activateLicense(timeWindow.getBarcodeScanningLicenseKey());
        }
    }

    private void initScanner() {
        this.feedback = new ToneBeeper();
        this.scanner = BarcodeReader.getInstance(context, "");
        this.settings = new ScannerConfiguration(this.scanner);
        this.duplicateFilter = new RecentReadFilter(this.settings);
        // The decode callback is attached before licensing and symbology setup, so decode events
        // from this point reach this object.
        this.scanner.setDecodeCallback(this);
        checkActivation();
        this.scanner.setFocusMode2(FocusMode.Focus_Auto);
        this.scanner.setPrecisionMode(false);
        this.scanner.setManualExposure(false);
        this.scanner.setVerificationEnabled(true);
        this.scanner.enableScannedImageCapture2(false);
        this.scanner.setMultiResolution(false);
        this.scanner.enableMultiCode(false);
        this.scanner.setFocusMode2(FocusMode.Focus_Auto);
        // Leaves every symbology disabled; types must later be turned on through
        // setBarcodeTypeEnabled, setBarcodeTypesEnabled or enableMissingBarcodeTypes.
        enableAllBarcodeTypes();
        // Registered last, so onHostPause and onHostResume only arrive once the scanner, settings
        // and filter exist.
        reactContext.addLifecycleEventListener(this);
    }

    public void release() {
        // Unregistering first stops further lifecycle callbacks from touching the reader while it
        // is being closed.
        this.reactContext.removeLifecycleEventListener(this);

        Log.d(TAG, "releaseResources()");


        // A failure releasing the tone player is printed and ignored, so the reader is still
        // closed.
        try {
            this.feedback.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Posting queues the close behind any pending scheduleStart on the main thread. This
            // try only catches errors from post itself, not from closeSharedObject when it later
            // runs.
            this.handler.post(new Runnable() {
            @Override
            public void run() {
                scanner.closeSharedObject();
            }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(CortexListener listener) {
        this.listener = listener;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void startDecoder() {
        DebugLog.log(TAG, "startDecoder()");
        this.scanner.startDecoding();
    }

    public void startScanning() {
        DebugLog.log(TAG, "startScanning()");
        // Below API 23 there is no runtime permission to check. Otherwise, without CAMERA
        // permission, nothing is started and nothing is reported.
        if (Build.VERSION.SDK_INT < 23 || PermissionUtils.hasPermission(this.context, "android.permission.CAMERA")) {
            scheduleStart();
        }
    }

    public void stopCamera() {
        DebugLog.log(TAG, "stopCameracPreview()");
        this.scanner.stopCameraPreview();
    }

    public void stopDecoder() {
        DebugLog.log(TAG, "stopDecoder()");
        this.scanner.stopDecoding();
    }

    /**
     * Stops decoding before the camera preview, the same order used in onDecoded and onHostPause.
     */
    void stopScanning() {
        DebugLog.log(TAG, "stopScanning()");
        this.scanner.stopDecoding();
        this.scanner.stopCameraPreview();
    }

    @Override
    public void onMultiStrips(List<int[]> list) {
        if (listener != null) {
            this.listener.onCornersFound(list);
        }
    }

    @Override
    public void onSingleStrips(int[] array) {
        if (listener != null) {
            this.listener.onBarcodeCornersReceived(array);
        }
    }

    /**
     * Builds one BarcodeData per index, pairing values[i] with formats[i]. formats must be at
     * least as long as values, or the loop throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void onMultiDecoded(String[] values, BarcodeFormat[] formats) {
        Log.d(TAG, "receivedMultipleDecodedData: " + values);

        if (listener != null) {
            List<BarcodeData> barcodes = new ArrayList<>();

            for (int i = 0; i < values.length; i++) {
                barcodes.add(new BarcodeData(values[i], formats[i].name()));
            }
            this.listener.onBarcodesRead(barcodes.toArray(new BarcodeData[] {}));
        }
    }

    @Override
    public void onDecodeDetails(DecodeDetails details) {
    }

    @Override
    public void onPendingCountChanged(int value) {
    }

    @Override
    public void setDecodeIdle(boolean value) {
    }

    /**
     * Every single read first stops the decoder and camera preview; a failure there is logged and
     * decoding of the value continues.
     */
    @Override
    public void onDecoded(final String value, final BarcodeFormat format) {
        Log.d(TAG, "onReceivedDecodedData: " + value + " symbologyType:" + format.name());

        try {
            stopDecoder();
            stopCamera();
        } catch (Exception e) {
            Log.e(TAG, "Error in receivedDecodedData-stopDecoder()");
        }

        // In repeat mode the duplicate filter applies only when isBeepEnabled() is true. A
        // duplicate is dropped, a new value is emitted, and either way the decoder is restarted.
        if (settings.isRepeatAllowed()) {
            if (settings.isBeepEnabled() && this.duplicateFilter.isDuplicate(value)) {
                Log.e(TAG, "Ignoring barcode (same symbol timeout)");
            } else {
                emitBarcode(value, format);
            }

            // maybe should not sleep here?
            SystemClock.sleep(settings.getMaxResults());
            try {
                startDecoder();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error in onBarcodeRead-startDecoder()");
            }
        } else {
            // Without repeat, a duplicate restarts the decoder so scanning goes on. A new value is
            // emitted and the decoder stays stopped until startDecoder or startScanning is called.
            if (settings.isBeepEnabled() && this.duplicateFilter.isDuplicate(value)) {
                Log.e(TAG, "Ignoring barcode (same symbol timeout)");

                try {
                    startDecoder();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error in onBarcodeRead-startDecoder()");
                }
            } else {
                emitBarcode(value, format);
            }
        }
    }

    public void clearBarcodes() {
        this.barcodes.clear();
    }

    /**
     * Lets a value the filter treats as a duplicate be emitted again.
     */
    public void resetDuplicateFilter() {
        duplicateFilter.clear();
    }

    @Override
    public void onHostDestroy() {
        Log.d(TAG, "onHostDestroy()");
        release();
    }

    @Override
    public void onHostPause() {
        Log.d(TAG, "onHostPause()");
        // Setting paused before closing the camera keeps a queued scheduleStart from restarting
        // decoding while the host is in the background.
        this.paused = true;
        this.scanner.stopDecoding();
        this.scanner.stopCameraPreview();
        this.scanner.closeCamera();
    }

    @Override
    public void onHostResume() {
        Log.d(TAG, "onHostResume()");
        // When the scan button is visible, resuming brings back only the preview and decoding
        // waits for startDecoder. Otherwise both restart.
        this.paused = this.settings.isScanButtonVisible();

        scheduleStart();
    }

    // Turns every barcode type off.
    public void enableAllBarcodeTypes() {

        BarcodeType[] values = BarcodeType.values();

        for (BarcodeType type : values) {
            setBarcodeTypeEnabled(type.name(), false);
        }
    }

    /**
     * Turns on every type whose name is not listed in settings.getFormats(). If the formats
     * contain "qr_code", qr_code is left untouched and every other type is enabled.
     */
    public void enableMissingBarcodeTypes() {

        BarcodeType[] values = BarcodeType.values();

        for (BarcodeType type : values) {
            if (!settings.getFormats().contains(type.name())) {
                setBarcodeTypeEnabled(type.name(), true);
            }
        }
    }

    public void setBarcodeTypeEnabled(String type, boolean enabled) {
        // Returns silently when the context, the reader or the type is null.
        if (this.context == null || this.scanner == null) {
            return;
        }

        if (type == null) {
            return;
        }

        Log.d(TAG, "enableBarcodeType: " + type + " enabled=" + enabled);

        // Each case builds a fresh settings object and writes through the context. Most of these
        // cases also set fixed sub-options (minimum length, checksum mode, add-ons) on every call,
        // whether enabling or disabling.
        switch (BarcodeType.valueOf(type)) {
        case australia_post:
            new AustraliaPostSettings().setEnabled(this.context, enabled);
            break;
        case aztec: {
            final AztecSettings localAztecSettings = new AztecSettings();
            localAztecSettings.setEnabled(this.context, enabled);
            localAztecSettings.setMirroredEnabled(this.context, enabled);
            localAztecSettings.setPolarity(this.context, AztecPolarity.AztecPropertiesPolarity_Either);
            break;
        }
        case canada_post:
            new CanadaPostSettings().setEnabled(this.context, enabled);
            break;
        case codabar: {
            final CodabarSettings localCodabarSettings = new CodabarSettings();
            localCodabarSettings.setEnabled(this.context, enabled);
            // Codabar gets a minimum length of 4, while most length-limited types here get 1 and
            // interleaved 2 of 5 gets 8.
            localCodabarSettings.setMinLength(this.context, 4);
            localCodabarSettings.setChecksum(this.context, CodabarChecksum.CodabarPropertiesChecksum_Disabled);
            break;
        }
        case codablockf:
            new CodablockFSettings().setEnabled(this.context, enabled);
            break;
        case code11: {
            final Code11Settings localCode11Settings = new Code11Settings();
            localCode11Settings.setEnabled(this.context, enabled);
            localCode11Settings.setChecksum(this.context, Code11Checksum.Code11PropertiesChecksum_Disabled);
            localCode11Settings.setChecksumStripped(this.context, false);
            break;
        }
        case code128: {
            Code128Settings localCode128Settings = new Code128Settings();
            // Logs the state before the change, so the log shows the previous value of the Code
            // 128 flag.
            Log.d(TAG, "Code 128 is enabled: " + localCode128Settings.isEnabled(this.context));
            localCode128Settings.setEnabled(this.context, enabled);
            localCode128Settings.setMinLength(this.context, 1);
            break;
        }
        case code32:
            new Code32Settings().setEnabled(this.context, enabled);
            break;
        case code39:
            final Code39Settings localCode39Settings = new Code39Settings();
            localCode39Settings.setEnabled(this.context, enabled);
            localCode39Settings.setMinLength(this.context, 1);
            localCode39Settings.setFullAsciiEnabled(this.context, false);
            localCode39Settings.setChecksum(this.context, Code39Checksum.Code39PropertiesChecksum_Disabled);
            break;
        case code49:
            new Code49Settings().setEnabled(this.context, enabled);
            break;
        case code93:
            final Code93Settings localCode93Settings = new Code93Settings();
            localCode93Settings.setEnabled(this.context, enabled);
            localCode93Settings.setMinLength(this.context, 1);
            break;
        case composite_code:
            final CompositeCodeSettings localCompositeCodeSettings = new CompositeCodeSettings();
            localCompositeCodeSettings.setEnabled(this.context, enabled);
            localCompositeCodeSettings.setTypeAEnabled(this.context, enabled);
            localCompositeCodeSettings.setTypeBEnabled(this.context, enabled);
            localCompositeCodeSettings.setTypeCEnabled(this.context, enabled);
            break;
        case data_matrix: {
            DataMatrixSettings localDataMatrixSettings = new DataMatrixSettings();
            localDataMatrixSettings.setEnabled(this.context, enabled);
            localDataMatrixSettings.setRectangularEnabled(this.context, enabled);
            localDataMatrixSettings.setMirroredEnabled(this.context, enabled);
            localDataMatrixSettings.setPolarity(this.context, DataMatrixPolarity.DataMatrixPropertiesPolarity_Either);
            break;
        }
        case dot_code: {
            DotCodeSettings localDotCodeSettings = new DotCodeSettings();
            localDotCodeSettings.setEnabled(this.context, enabled);
            localDotCodeSettings.setMirroredEnabled(this.context, enabled);
            localDotCodeSettings.setPolarity(this.context, DotCodePolarity.DotCodePropertiesPolarity_Either);
            break;
        }
        case dutch_post:
            new DutchPostSettings().setEnabled(this.context, enabled);
            break;
        case ean13: {
            Ean13Settings localEan13Settings = new Ean13Settings();
            localEan13Settings.setEnabled(this.context, enabled);
            localEan13Settings.setAddOn2Enabled(this.context, false);
            localEan13Settings.setAddOn5Enabled(this.context, false);
            localEan13Settings.setChecksumStripped(this.context, false);
            localEan13Settings.setAddOnRequired(this.context, false);
            break;
        }
        case ean8: {
            Ean8Settings localEan8Settings = new Ean8Settings();
            localEan8Settings.setEnabled(this.context, enabled);
            localEan8Settings.setAddOn2Enabled(this.context, false);
            localEan8Settings.setAddOn5Enabled(this.context, false);
            localEan8Settings.setChecksumStripped(this.context, false);
            localEan8Settings.setAddOnRequired(this.context, false);
            break;
        }
        case grid_matrix: {
            GridMatrixSettings localGridMatrixSettings = new GridMatrixSettings();
            localGridMatrixSettings.setEnabled(this.context, enabled);
            localGridMatrixSettings.setMirroredEnabled(this.context, enabled);
            localGridMatrixSettings.setPolarity(this.context, GridMatrixPolarity.GridMatrixPropertiesPolarity_Either);
            break;
        }
        case gs1_databar: {
            Gs1DatabarSettings localGs1DatabarSettings = new Gs1DatabarSettings();
            localGs1DatabarSettings.setEnabled(this.context, enabled);
            localGs1DatabarSettings.setLimitedEnabled(this.context, enabled);
            localGs1DatabarSettings.setStackedEnabled(this.context, enabled);
            localGs1DatabarSettings.setExpandedEnabled(this.context, enabled);
            localGs1DatabarSettings.setExpandedStackedEnabled(this.context, enabled);
            localGs1DatabarSettings.setTruncatedEnabled(this.context, enabled);
            break;
        }
        case hanxin_code:
            new HanXinSettings().setEnabled(this.context, enabled);
            break;
        case hong_kong_2_of_5: {
            HongKong2of5Settings localHongKong2of5Settings = new HongKong2of5Settings();
            localHongKong2of5Settings.setEnabled(this.context, enabled);
            localHongKong2of5Settings.setChecksum(this.context, ChecksumMode.Checksum_Disabled);
            break;
        }
        case iata_2_of_5: {
            Iata2of5Settings localIata2of5Settings = new Iata2of5Settings();
            localIata2of5Settings.setEnabled(this.context, enabled);
            localIata2of5Settings.setMinLength(this.context, 1);
            localIata2of5Settings.setChecksum(this.context, ChecksumMode.Checksum_Disabled);
            break;
        }
        case interleaved_2_of_5: {
            Interleaved2of5Settings localInterleaved2of5Settings = new Interleaved2of5Settings();
            localInterleaved2of5Settings.setEnabled(this.context, enabled);
            localInterleaved2of5Settings.setShortQuietZoneEnabled(this.context, false);
            localInterleaved2of5Settings.setChecksumStripped(this.context, false);
            localInterleaved2of5Settings.setMinLength(this.context, 8);
            localInterleaved2of5Settings.setChecksum(this.context, Interleaved2of5Checksum.Interleaved2of5PropertiesChecksum_Disabled);
            break;
        }
        case japan_post:
            new JapanPostSettings().setEnabled(this.context, enabled);
            break;
        case korea_post:
            new KoreaPostSettings().setEnabled(this.context, enabled);
            break;
        case matrix_2_of_5: {
            Matrix2of5Settings localMatrix2of5Settings = new Matrix2of5Settings();
            localMatrix2of5Settings.setEnabled(this.context, enabled);
            localMatrix2of5Settings.setChecksum(this.context, ChecksumMode.Checksum_Disabled);
            break;
        }
        case maxi_code:
            new MaxiCodeSettings().setEnabled(this.context, enabled);
            break;
        case micropdf417:
            new MicroPdf417Settings().setEnabled(this.context, enabled);
            break;
        case microqr:
            new MicroQrSettings().setEnabled(this.context, enabled);
            break;
        case msi_plessey: {
            MsiPlesseySettings localMsiPlesseySettings = new MsiPlesseySettings();
            localMsiPlesseySettings.setEnabled(this.context, enabled);
            localMsiPlesseySettings.setMinLength(this.context, 1);
            localMsiPlesseySettings.setChecksum(this.context, MsiPlesseyChecksum.MSIPlesseyPropertiesChecksum_Disabled);
            break;
        }
        case nec_2_of_5: {
            Nec2of5Settings localNec2of5Settings = new Nec2of5Settings();
            localNec2of5Settings.setEnabled(this.context, enabled);
            localNec2of5Settings.setChecksum(this.context, ChecksumMode.Checksum_Disabled);
            break;
        }
        case pdf417:
            new Pdf417Settings().setEnabled(this.context, enabled);
            break;
        case plessey:
            new PlesseySettings().setEnabled(this.context, enabled);
            break;
        case qr_code: {
            QrCodeSettings localQrCodeSettings = new QrCodeSettings();
            localQrCodeSettings.setEnabled(this.context, enabled);
            localQrCodeSettings.setModel1Enabled(this.context, enabled);
            localQrCodeSettings.setMirroredEnabled(this.context, enabled);
            localQrCodeSettings.setPolarity(this.context, QrPolarity.QRPropertiesPolarity_Either);
            break;
        }
        case royal_mail:
            new RoyalMailSettings().setEnabled(this.context, enabled);
            break;
        case straight_2_of_5: {
            Straight2of5Settings localStraight2of5Settings = new Straight2of5Settings();
            localStraight2of5Settings.setEnabled(this.context, enabled);
            localStraight2of5Settings.setChecksum(this.context, ChecksumMode.Checksum_Disabled);
            break;
        }
        case telepen:
            new TelepenSettings().setEnabled(this.context, enabled);
            break;
        case trioptic:
            new TrioptiSettings().setEnabled(this.context, enabled);
            break;
        case upca: {
            UpcASettings localUpcASettings = new UpcASettings();
            localUpcASettings.setEnabled(this.context, enabled);
            localUpcASettings.setAddOn2Enabled(this.context, false);
            localUpcASettings.setAddOn5Enabled(this.context, false);
            localUpcASettings.setChecksumStripped(this.context, false);
            localUpcASettings.setAddOnRequired(this.context, false);
            break;
        }
        case upce: {
            UpcESettings localUpcESettings = new UpcESettings();
            localUpcESettings.setEnabled(this.context, enabled);
            localUpcESettings.setAddOn2Enabled(this.context, false);
            localUpcESettings.setAddOn5Enabled(this.context, false);
            localUpcESettings.setChecksumStripped(this.context, false);
            localUpcESettings.setAddOnRequired(this.context, false);
            localUpcESettings.setExpandToUpcAEnabled(this.context, false);
            break;
        }
        case upu:
            new UpuSettings().setEnabled(this.context, enabled);
            break;
        case usps_intelligent_mail:
            new UspsIntelligentMailSettings().setEnabled(this.context, enabled);
            break;
        case usps_planet:
            new UspsPlanetSettings().setEnabled(this.context, enabled);
            break;
        case usps_postnet:
            new UspsPostnetSettings().setEnabled(this.context, enabled);
            break;
        // Constants without a case above are accepted and ignored.
        default:
            break;
        }
    }

    public void setBarcodeTypesEnabled(List<String> types, boolean enabled) {
        if (this.context == null || this.scanner == null) {
            return;
        }

        if (types == null) {
            return;
        }

        // Names are applied in list order. A name that is not a BarcodeType constant throws
        // midway, leaving the earlier names already applied.
        for (String type : types) {
            setBarcodeTypeEnabled(type, enabled);
        }
    }

    public View getPreviewView() {
        return this.scanner.getCameraPreview2();
    }

    public BarcodeReader getScanner() {
        return this.scanner;
    }

    /**
     * Requires a stored pending result, because a null pendingResult makes this line throw
     * NullPointerException. The caller gets a copy, and the stored value is cleared so each result
     * is taken once.
     */
    public BarcodeData takePendingResult() {
        BarcodeData result = new BarcodeData(this.pendingResult.getBarcodeValue(), this.pendingResult.getBarcodeType());
        this.pendingResult = null;
        return result;
    }

    /**
     * Returns a snapshot of the queued reads and empties the queue, so each read is handed out
     * once; with nothing queued it returns an empty list.
     */
    public List<BarcodeData> drainBarcodes() {
        List<BarcodeData> list = new ArrayList<>();
        list.addAll(this.barcodes);
        this.barcodes.clear();
        return list;
    }

    /**
     * Exposes the main-looper handler so callers can post work in the same queue as start and
     * release.
     */
    public Handler getHandler() {
        return this.handler;
    }

    public ScannerConfiguration getSettings() {
        return this.settings;
    }
}
