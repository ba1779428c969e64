/*
 * Wraps a native barcode decoder in one shared reader object that owns the camera, the decode
 * pipeline and license handling. getInstance builds the object once. The constructor starts a
 * background handler thread, prepares decoder handle 1 and, unless the API is "nocamera", picks a
 * Camera2Source or a Camera1Source as the CameraController. Camera frames reach the background
 * thread, are copied into a direct buffer and posted to a separate decode thread. There
 * decodeFrame pushes the image and settings into numbered native properties, and
 * processDecodeResults turns the results into callbacks, beeps and vibration. The shared field
 * frameRequestState hands over a new frame only after the previous decode has finished, and
 * closeSharedObject must end the object's use.
 */
package barcode.scanner;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.codecorp.NativeLib;
import com.codecorp.util.Utilities;

import barcode.scanner.camera.CameraController;
import barcode.scanner.camera.CameraFacing;
import barcode.scanner.camera.DecoderResolution;
import barcode.scanner.camera.FocusMode;
import barcode.scanner.device.DeviceQuirks;
import barcode.scanner.format.BarcodeFormat;
import barcode.scanner.license.LicenseCallback;
import barcode.scanner.license.LicenseStatus;
import barcode.scanner.model.BeepPlayer;
import barcode.scanner.model.DecodeDetails;
import barcode.scanner.model.PerfSettings;
import barcode.scanner.model.PreviewSize;
import barcode.scanner.util.DebugLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Singleton reached only through getInstance. closeSharedObject clears sharedInstance, so the next
 * getInstance builds a new object with fresh buffers, threads and camera source.
 */
public class BarcodeReader {

    /// Verification types.
    public enum VerificationType {
        CD_Verification_None,
        /// Perform ISO/IEC 15415 verification on 1D or 2D barcodes
        CD_Verification_ISO15415,
        /// Perform AIM Direct Part Marking quality grading
        CD_Verification_AIMDPM
    }

    /// Security Levels.
    public enum DecoderSecurityLevel {
        CD_DecoderSecurityLevel0,
        CD_DecoderSecurityLevel1,
        CD_DecoderSecurityLevel2,
        CD_DecoderSecurityLevel3,
        CD_DecoderSecurityLevel11,
        CD_DecoderSecurityLevel12,
        CD_DecoderSecurityLevel21
    }

    /// Direct Part Marking modes.
    public enum DpmMode {
        /// No DPM optimization.
        CD_DPM_Disabled,
        /// Optimize for dark elements within light background.
        CD_DPM_DarkOnLight,
        /// Optimize for light elements within dark background.
        CD_DPM_LightOnDark,
        /// Optimize for laser or chemical etched marks.
        CD_DPM_LaserChemEtch
    }

    /// Data Parsing Methods.
    public enum DataParsingMode {
        /**
         * The ordinals do not match the numeric option codes. parsingModeFor and setDataParsing
         * map codes 1, 2, 4, 5, 6 and 7 to the enabled modes, and 0 or any other code to disabled.
         */
        CD_DataParsing_Disabled,
        CD_DataParsing_DLParsing,
        CD_DataParsing_StrMatchReplace,
        CD_DataParsing_GS1Parsing,
        CD_DataParsing_ISOParsing,
        CD_DataParsing_UDIParsing,
        CD_DataParsing_JSONDLParsing
    }

    /**
     * License kinds tested by the license branches; the constant licenseType picks among them.
     */
    private enum LicenseType {
        CD_License_Gemalto,
        CD_License_EDK,
        CD_License_Expiration,
        CD_License_Gemalto_UnEnv;
    }

    /**
     * Built from a native feature bitmask in loadDecoderInfo through
     * Utilities.getPerformanceTypes; the constants carry no codes of their own here.
     */
    public enum PerformanceType {
        CD_PerformanceType_Undefined,
        CD_PerformanceType_LOW_CONTRAST,
        CD_PerformanceType_MULTICODE,
        CD_PerformanceType_DPM,
        CD_PerformanceType_PARSE_DL,
        CD_PerformanceType_PARSE_GS1,
        CD_PerformanceType_PARSE_UDI,
        CD_PerformanceType_VERIFIER
    }

    /**
     * Set by setLicenseKey. loadEdkLicense sends it as buffer property 36, or a fixed placeholder
     * while it is null. Being static, it outlives closeSharedObject and carries over to a later
     * getInstance.
     */
    private static String expirationLicenseKey;
    /**
     * Set by activateLicense for the EDK type and sent as buffer property 37 by loadEdkLicense;
     * also static, so it is kept across instances.
     */
    private static String licenseKey;
    /**
     * Created lazily by getNativeLib and shared by every instance. The instance helpers pass
     * decoder handle 1 to it.
     */
    private static NativeLib nativeLib;
    /**
     * Constant. With the value CD_License_EDK, the constructor only creates the decoder handle,
     * and activateLicense loads the key synchronously through loadEdkLicense.
     */
    private static final LicenseType licenseType = LicenseType.CD_License_EDK;
    /**
     * Held by getInstance. ensureNotClosed and decodeFrame test it, so once closeSharedObject sets
     * it to null, an old object refuses work even if a caller still holds a reference to it.
     */
    private static BarcodeReader sharedInstance = null;
    /**
     * Static count of successful decodes. decodeFrame increments it and stopDecodeCountTimer
     * resets it to 0.
     */
    private static int decodeCount = 0;
    /**
     * Validity flag for license types other than the CD_License_Gemalto ones, which read the
     * LICENSED preference instead; see isLicenseValid.
     */
    private static boolean licenseValid = false;

    /**
     * Set and cleared by Camera1Preview's surface callbacks. Camera1Source.startCameraPreview
     * starts the preview only while it is true.
     */
    private boolean surfaceCreated;
    /**
     * Holder of the Camera1Preview surface, assigned in that view's constructor; null until such a
     * view exists.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Thread named CameraBackground. Camera2 callbacks, ImageReader frames, Camera1 opening and
     * the posted stop and release tasks run here.
     */
    private HandlerThread backgroundThread;
    /**
     * Handler for backgroundThread. It is null after stopBackgroundThread, and postToBackground
     * then only logs an error.
     */
    private Handler backgroundHandler;
    /**
     * Handler of the decode thread. Frames are posted here so the native decode does not hold up
     * the camera thread. startDecoding on a source creates it on first use.
     */
    private Handler decodeHandler;
    private HandlerThread decodeThread;
    /**
     * Size of the frames given to the decoder: the ImageReader size under Camera2, or the chosen
     * preview size under Camera1.
     */
    private PreviewSize cameraImageSize;
    private ByteBuffer decodeBuffer;
    /**
     * Status of the latest decodeFrame that got past its second decodingEnabled check;
     * runTestDecode returns it.
     */
    private int lastDecodeStatus;
    /**
     * Rectangle that applyRoiToView maps into decoder ROI values; while it is null, that method
     * does nothing.
     */
    private Rect roiRect;
    /**
     * ARGB pixel array reused by buildDebugBitmap and reallocated only when a frame's pixel count
     * changes.
     */
    private int[] pixelBuffer;
    private DecodeCallback decodeCallback;
    /**
     * Formats the decoder reports as available, rebuilt by loadDecoderInfo from native properties
     * 41 and 42.
     */
    private HashSet<BarcodeFormat> barcodeFormats;
    /**
     * Performance features rebuilt by loadDecoderInfo from native property 34.
     */
    private HashSet<PerformanceType> performanceTypes;
    private LicenseCallback licenseCallback;
    /**
     * Only stopDecodeCountTimer touches it: it removes every queued message and then drops the
     * handler.
     */
    private Handler decodeCountHandler;
    /**
     * Per-instance count of successful decodes, logged after each one.
     */
    private int executionCount = 0;
    /**
     * Charset name passed to Utilities.decodeBytes for result text and for logging verification
     * codewords.
     */
    private String encoding = "UTF-8";
    /**
     * Passed to initMulti and decodeMulti and used to scale the decode timeout; 0 falls back to
     * the base timeout.
     */
    private int threadCount = 1;
    private boolean multiResolution = false;
    private boolean verificationEnabled = false;
    private boolean trackMultiple = false;
    private boolean dpmLightOnDark = true;
    private boolean dpmDarkOnLight = true;
    private boolean dpmLaserChemEtch = true;
    private Rect roiDefault = null;
    private boolean manualExposure = false;
    private boolean beepOnScan = true;
    /**
     * Requested decoder frame size. The two largest values double the per-frame timeout in
     * decodeFrame. getCurrentDecoderSize and Camera1Source.setDecoderResolution turn it into a
     * camera size.
     */
    private DecoderResolution decoderResolution = DecoderResolution.Resolution_1280x720;
    private boolean previewRequested = false;  // True if startCameraPreview has been called
    private boolean previewStarted = false; // True if camera preview is started
    /**
     * Kept between 0 and 10 by setDecodeAttempts. decodeFrame sends it times 100 as property 313,
     * and image capture only works when it is at least 2.
     */
    private int decodeAttempts = 10;
    /**
     * Open means no camera release is under way. releaseCamera closes it and the synchronous
     * release reopens it. openCamera waits up to 5 s on it before opening.
     */
    private ConditionVariable cameraClosedLatch = new ConditionVariable(true);
    /**
     * Closed for the duration of each native decode call, so closeSharedObject can wait up to 2 s
     * for a running decode to return before it stops the decode thread.
     */
    private ConditionVariable decodeIdleLatch = new ConditionVariable(true);
    /**
     * When false, stopCameraPreview and releaseCamera post their work to the background thread
     * instead of running it on the calling thread.
     */
    private boolean synchronousStop = false;
    /**
     * Frame handshake. A source copies a frame and hands it to the decode thread only while this
     * is 1, then sets it to 0. decodeFrame sets it back to 1 when it finishes, and stopDecoding
     * sets it to 0.
     */
    private int frameRequestState = 1;
    /**
     * When true, both sources keep re-triggering autofocus every autoFocusDelayMs through their
     * autofocus runnables.
     */
    private boolean autoFocusEnabled = false;
    /**
     * When true, the sources force an autofocus once 20 frames have been handed over without a
     * successful decode.
     */
    private boolean autoFocusRefocus = false;
    private int autoFocusDelayMs = 500;
    /**
     * True selects decodeMulti(threadCount) and false selects decodeMulti(0);
     * enableMultiCode(true) turns it off.
     */
    private boolean singleCodewordMode = true;
    /**
     * Makes Camera2 send the AF START trigger only once. onAfStateChanged clears it when AF
     * reaches a locked, passive-focused or inactive state.
     */
    private boolean autoFocusTriggered = false;
    /**
     * Passed to inchesToDiopters for Camera2 fixed focus. The default of 10 gives about 3.94
     * diopters before it is clamped to the lens minimum.
     */
    private float focusDistanceDiopters = 10.0f;
    private String pendingBarcodeText = "";
    /**
     * Camera2 manual exposure time in nanoseconds. onConfigured loads it from the
     * custom_exposure_val preference and clamps it to the sensor range.
     */
    private Long customExposureNs = 0L;
    /**
     * Exposure compensation index, loaded from the custom_exposure_comp_val preference and clamped
     * to the device range before it is applied.
     */
    private int exposureCompensation = 0;
    private boolean zoomEnabled = false;
    /**
     * Camera2 divides the active array by it to get a crop, while Camera1 truncates it to a zoom
     * index. Both sources reapply it when a preview starts.
     */
    private float zoomFactor = 0.0f;
    private boolean whiteBalanceEnabled = false;
    /**
     * Camera1 passes this string to Camera.Parameters unchanged. Camera2 maps it through
     * awbModeValue, where any unmatched string, including this default, becomes
     * CONTROL_AWB_MODE_AUTO.
     */
    private String whiteBalanceMode = "auto";
    /**
     * When false, isDuplicateResult clears seenResults and never reports a duplicate.
     */
    private boolean duplicateFilter = false;
    /**
     * Keys of text plus format name already reported while the duplicate filter is on. Entries are
     * only removed when the filter is found off.
     */
    private HashSet<String> seenResults = new HashSet<>(2000);
    /**
     * Counts frames handed to the decoder since the last successful decode while autoFocusRefocus
     * is on; 20 or more forces a refocus.
     */
    private int autoFocusCount = 0;
    /**
     * Return value of the last native license call. 0 and 2 count as valid, and 2 also makes
     * needsLicenseRenewal true; closeSharedObject sets it to -1.
     */
    private int licenseStatus = 0;
    /**
     * 100-byte scratch image that runTestDecode decodes as 10 x 10.
     */
    private ByteBuffer tempBuffer = ByteBuffer.allocateDirect(100);
    /**
     * Gate read by decodeFrame and the frame callbacks; the sources' startDecoding sets it and
     * their stopDecoding clears it.
     */
    private boolean decodingEnabled = false;
    /**
     * In multi-code mode, results are gathered in pendingTexts and pendingFormats until
     * multiCodeLimit distinct texts are held.
     */
    private boolean multiCodeMode = false;
    private List<BarcodeFormat> pendingFormats = new ArrayList<>();
    /**
     * Insertion-ordered set: a repeated text is not added a second time, and texts come out in the
     * order they were first seen.
     */
    private LinkedHashSet<String> pendingTexts = new LinkedHashSet<>();
    /**
     * Target count for multi-code mode. Nothing is collected while it is 0, and closeSharedObject
     * resets it to 0.
     */
    private int multiCodeLimit = 0;
    /**
     * One 8-int strip per result, gathered for onMultiStrips.
     */
    private List<int[]> barcodeStrips = new ArrayList<>();
    /**
     * Sent as property 311 with every frame.
     */
    private int colorMode = 0;
    /**
     * Set when a license barcode is scanned; activateLicense then restarts decoding and clears it.
     */
    private boolean licenseUpdatePending = false;
    /**
     * Direct 500-byte buffers that hold the parsing and formatting strings handed to the decoder,
     * one per parsing mode plus one for data formatting.
     */
    private ByteBuffer strMatchBuffer = ByteBuffer.allocateDirect(500);
    private ByteBuffer dlParsingBuffer = ByteBuffer.allocateDirect(500);
    private ByteBuffer gs1Buffer = ByteBuffer.allocateDirect(500);
    private ByteBuffer isoBuffer = ByteBuffer.allocateDirect(500);
    private ByteBuffer udiBuffer = ByteBuffer.allocateDirect(500);
    private ByteBuffer jsonDlBuffer = ByteBuffer.allocateDirect(500);
    private ByteBuffer dataFormatBuffer = ByteBuffer.allocateDirect(500);
    private Camera legacyCamera = null; // Camera1 object
    private StreamConfigurationMap cameraStreamMap = null;  // Camera2 configuration object
    /**
     * Preview size chosen by the active source; applyRoiToView passes it to findSupportedSize to
     * get the decoder image size.
     */
    private int sizeHeight = 0;
    private int sizeWidth = 0;
    /**
     * ROI in decoder pixels. decodeFrame writes these values to properties 306 to 309 only after
     * roiSet becomes true.
     */
    private int roiTop = 0;
    private int roiLeft = 0;
    private int roiHeight = 0;
    private int roiWidth = 0;
    /**
     * Set by any of the four ROI setters. Until then, decodeFrame leaves the decoder's ROI
     * properties as they are.
     */
    private boolean roiSet = false;
    /**
     * Sent as property 350 together with the ROI.
     */
    private boolean roiEnsured = false;
    /**
     * Only logged, in processDecodeResults.
     */
    private int verificationMode = 0;
    /**
     * After construction this holds camera1, camera2 or a nocamera value (matched ignoring case).
     * The constructor's default branch replaces any other value with the API it picked.
     */
    private String cameraApi = "";
    private boolean cameraPreviewHandled = false;
    /**
     * Main-thread handler, used for layout requests and license callbacks.
     */
    private Handler mainHandler;
    private Context context;
    /**
     * Default shared preferences: LICENSED and Result hold license state, and the custom exposure
     * values are read from here.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Checked by vibrateOnScan; the constructor starts it at false.
     */
    private boolean vibrateEnabled;
    private WindowManager windowManager;
    private DisplayMetrics displayMetrics;
    private BeepPlayer beepPlayer;
    private Vibrator vibrator;
    /**
     * Torch state that each source applies when its preview starts.
     */
    private boolean torchEnabled;
    /**
     * Which lens the sources open; back-facing by default.
     */
    private CameraFacing cameraFacing;
    /**
     * Focus mode applied when the preview starts. Camera2's setFocus only stores it, while
     * Camera1's applies it at once.
     */
    private FocusMode focusMode;
    /**
     * Turns on keeping and saving a grayscale copy of frames; enableScannedImageCapture2 forces it
     * off on API 23 and later when storage permission is missing.
     */
    private boolean captureImageEnabled;
    /**
     * Latest debug bitmap. It is built before each decode, replaced by a rotated copy after a
     * result, and saved by captureDecodedImage.
     */
    private Bitmap lastBitmap;
    /**
     * Duration in ms of the previous camera decode.
     */
    private long lastDecodeTimeMs;
    /**
     * Active camera implementation; null in nocamera mode, so the camera methods must not be used
     * there.
     */
    private CameraController cameraController;

    // Thread used to save captured images
    private HandlerThread saveThread;
    private Handler saveHandler;

    /**
     * Only getInstance calls it. Decoder setup runs before any camera source exists, and the
     * camera source is chosen last.
     */
    private BarcodeReader(Context context, String cameraApi) {

        // The context should not be null, but the user must be made aware.
        if (context == null) {
            Log.e("CDL", "Context must not be null:", new Throwable());
        }

        // Set first, because isNoCameraMode below reads it.
        setCameraApi(cameraApi);

        this.mainHandler = new Handler(Looper.getMainLooper());

        this.context = context;

        // Started before anything posts to backgroundHandler: Camera2Source(true) further down
        // opens the camera and gets its callbacks on this thread.
        startBackgroundThread();

        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefsEditor = prefs.edit();

        tempBuffer.rewind();

        barcodeStrips.clear();

        vibrateEnabled = false;

        windowManager = (WindowManager) this.context.getSystemService
                (Context.WINDOW_SERVICE);

        displayMetrics = new DisplayMetrics();

        // Display metrics cached here and cleared again at close.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Native setup step chosen by license type; with the EDK constant, only initEdk runs.
        if (licenseType == LicenseType.CD_License_Gemalto
                || licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            getNativeLib().initGemalto();
        } else if (licenseType == LicenseType.CD_License_EDK) {
            getNativeLib().initEdk();
        }

        if (beepPlayer == null) {
            beepPlayer = new BeepPlayer(this.context);
        }

        if (vibrator == null) {
            vibrator = (Vibrator) this.context.getSystemService
                    (Context.VIBRATOR_SERVICE);
        }

        // License loading per type. The EDK path only creates the handle and writes the defaults;
        // the license itself loads later, when activateLicense calls loadEdkLicense.
        if (isLicenseValid() && licenseType == LicenseType.CD_License_Gemalto) {
            loadGemaltoLicense();
        } else if (licenseType == LicenseType.CD_License_Expiration) {
            loadExpirationLicense();
        } else if (licenseType == LicenseType.CD_License_EDK) {
            createDecoderHandle();
            initDecoderDefaults();
        } else if (licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            createDecoderHandle();
            initDecoderDefaults();
            if (isLicenseValid()) {
                loadGemaltoUnEnvLicense();
            }
        }

        // In nocamera mode no source, preview state or save thread is created, and frames come
        // only from callers of decodeFrame.
        if (!isNoCameraMode()) {
            torchEnabled = false;
            cameraFacing = CameraFacing.BackFacing;
            focusMode = FocusMode.Focus_Auto;
            captureImageEnabled = false;
            lastBitmap = null;
            lastDecodeTimeMs = 0L;

            // An explicit camera1 or camera2 string is used as given. Any other value picks
            // Camera2 only when some camera passes isFocusDistanceSupported and no DeviceQuirks
            // check applies; otherwise Camera1.
            switch (cameraApi) {
                case "camera2":
                    // true makes the source build its TextureView, install the surface listener
                    // and try to open the camera straight away.
                    cameraController = new Camera2Source(true);
                    break;

                case "camera1":
                    cameraController = new Camera1Source();
                    break;

                default:
                    if (isCamera2Capable() && !DeviceQuirks.hasCamera2Quirk() && !DeviceQuirks.hasGalaxyQuirk() && !DeviceQuirks.hasPreviewQuirk()) {
                        cameraController = new Camera2Source(true);
                        setCameraApi("camera2");
                    } else {
                        cameraController = new Camera1Source();
                        setCameraApi("camera1");
                    }
                    break;
            }

            // A separate thread, so writing a bitmap to storage does not hold up decoding or the
            // camera callbacks.
            saveThread = new HandlerThread("SaveBitmap");
            saveThread.start();
            saveHandler = new Handler(saveThread.getLooper());
        }
    }

    /**
     * Reads an int property of decoder handle 1; value is passed through to CRD_Get.
     */
    private static int readDecoderInt(int key, int value) {
        return getNativeLib().CRD_Get(1, key, value);
    }

    /**
     * Maps a stored option code back to a parsing mode, using the codes that setDataParsing
     * writes. For example, 5 comes back as GS1 parsing, and an unknown code such as 3 means
     * disabled.
     */
    private DataParsingMode parsingModeFor(int code) {
        switch (code) {
            case 1:
                return DataParsingMode.CD_DataParsing_DLParsing;
            case 2:
                return DataParsingMode.CD_DataParsing_JSONDLParsing;
            case 4:
                return DataParsingMode.CD_DataParsing_StrMatchReplace;
            case 5:
                return DataParsingMode.CD_DataParsing_GS1Parsing;
            case 6:
                return DataParsingMode.CD_DataParsing_UDIParsing;
            case 7:
                return DataParsingMode.CD_DataParsing_ISOParsing;
            default:
                return DataParsingMode.CD_DataParsing_Disabled;
        }
    }

    /**
     * Recreates the handle, writes property 9 back with the value read from it, and keeps
     * setDecoderInt's return as the license status. Status 0 or 2 marks the license valid and
     * loads the feature sets; any other status marks it invalid.
     */
    private void loadExpirationLicense() {
        Log.d("CDL", "In loadExpirationCRD..........................");
        createDecoderHandle();
        initDecoderDefaults();
        setLicenseStatus(setDecoderInt(9, readDecoderInt(9, 0) ^ 0));
        if (getLicenseStatus() != 0 && getLicenseStatus() != 2) {
            licenseValid = false;
        } else {
            licenseValid = true;
            setDecoderInt(31, 0);
            loadDecoderInfo();
        }
    }

    /**
     * Picks a supported camera size near the given one, with the same height-to-width ratio; 1280
     * x 720 asks for 0.5625. Returns null in nocamera mode, or while the source has not yet
     * published legacyCamera or cameraStreamMap.
     */
    private PreviewSize findSupportedSize(int width, int height) {
        if (getCameraApi().equals("camera1")) {
            Log.e("CDL", "mCameraObjROI:" + legacyCamera);
            Camera camera = legacyCamera;
            if (camera == null) {
                return null;
            }
            return Utilities.findBestPreviewSize(camera.getParameters().getSupportedPreviewSizes(), width, height, height * 1.0 / width);
        }
        if (getCameraApi().equals("camera2")) {
            Log.e("CDL", "mStreamConfigurationMapObjROi:" + cameraStreamMap);
            StreamConfigurationMap map = cameraStreamMap;
            if (map == null) {
                return null;
            }
            return Utilities.findBestOutputSize(map.getOutputSizes(ImageFormat.YUV_420_888), width, height, height * 1.0 / width);
        }
        return null;
    }

    /**
     * Debug bitmap without result strings, so buildDebugBitmap returns it unrotated.
     */
    private Bitmap toBitmap(ByteBuffer image, int width, int height, long timeMs) {
        return buildDebugBitmap(image, width, height, timeMs, null, null);
    }

    /**
     * Turns the first width*height bytes into an opaque gray ARGB bitmap and outlines the decoder
     * ROI in red. When both result strings are given, a copy rotated by 90 degrees is returned
     * instead; the strings themselves are not drawn.
     */
    private Bitmap buildDebugBitmap(ByteBuffer image, int width, int height, long timeMs, String resultStr, String resultFormat) {
        DebugLog.log("CDL", "CAB - width=" + width + " height=" + height);
        long startTime = System.currentTimeMillis();
        // Rewinds so reading starts at the frame's first byte, even if the buffer was read before.
        image.rewind();
        int pixelCount = width * height;
        if (pixelBuffer == null || pixelBuffer.length != pixelCount) {
            pixelBuffer = new int[pixelCount];
        }
        for (int pos = 0; pos < pixelCount; pos++) {
            int pixel = image.get() & 0xff;
            // Copies the gray value into red, green and blue with full alpha; for example, byte
            // 0x80 becomes 0xFF808080.
            pixelBuffer[pos] = pixel | (pixel << 16 | 0xff000000 | pixel << 8);
        }
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bm.setPixels(pixelBuffer, 0, width, 0, 0, width, height);

        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();

        // The ROI is read back from the decoder, so the box shows what the decoder was last given,
        // not the local roi fields.
        Rect rect = getRegionOfInterest();
        // A ROI of zero width or height draws no box.
        if (rect != null && rect.height() != 0 && rect.width() != 0) {
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            // A 2 dp stroke, scaled by screen density.
            paint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2.0f);
            DebugLog.log("CDL", "CAB - ROI " + rect);
            canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
        }

        if (resultStr != null && resultFormat != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90.0f);
            return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        }

        Paint paint2 = new Paint();
        paint2.setColor(Color.WHITE);

        DebugLog.logDetail("CDL", "Bitmap paint time " + (System.currentTimeMillis() - startTime) + " ms");
        return bm;
    }

    /**
     * Recreates the handle and defaults, keeps the return of writing property 38 as the license
     * status, and refreshes the feature sets.
     */
    private void loadGemaltoLicense() {
        Log.d("CDL", "In loadGemaltoCRD..........................");
        createDecoderHandle();
        initDecoderDefaults();
        setLicenseStatus(setDecoderInt(38, 0));
        loadDecoderInfo();
    }

    /**
     * Frees native decoder handle 1. createDecoderHandle calls it before creating a new handle,
     * and closeSharedObject calls it when the license is valid.
     */
    private static int destroyDecoderHandle() {
        return getNativeLib().CRD_Destroy(1);
    }

    /**
     * Inverse of dpmFromName; these strings are what setDpmMode stores under CDSDK_PERF_DPM.
     */
    private String dpmName(DpmMode mode) {
        switch (mode) {
            case CD_DPM_DarkOnLight:
                return "CD_DPM_DarkOnLight";
            case CD_DPM_LightOnDark:
                return "CD_DPM_LightOnDark";
            case CD_DPM_LaserChemEtch:
                return "CD_DPM_LaserChemEtch";
            default:
                return "CD_DPM_Disabled";
        }
    }

    /**
     * Union of the base and allowed formats, so a format found in both appears once.
     */
    private HashSet<BarcodeFormat> collectBarcodeFormats(int baseFormats, int allowedFormats, boolean hasSettings) {
        HashSet<BarcodeFormat> allFormats = new HashSet<>();
        allFormats.addAll(Utilities.getBaseFormats(context, baseFormats, hasSettings));
        allFormats.addAll(Utilities.getAllowedFormats(context, allowedFormats, hasSettings));
        return allFormats;
    }

    private HashSet<PerformanceType> performanceTypesOf(int flags) {
        return new HashSet<>(Utilities.getPerformanceTypes(flags));
    }

    /**
     * Later calls return the existing object and ignore both arguments until closeSharedObject
     * clears it, so the first call's api string decides the camera for the object's lifetime.
     */
    public static BarcodeReader getInstance(Context context, String api) {
        if (sharedInstance == null) {
            sharedInstance = new BarcodeReader(context, api);
        }

        return sharedInstance;
    }

    /**
     * Stores a rectangle given as left, top, width and height; for example, (10, 20, 100, 50)
     * gives edges 10, 20, 110 and 70. The Rect is reused rather than replaced.
     */
    private void setDefaultRoi(int left, int top, int width, int height) {
        DebugLog.log("CDL", String.format(Locale.getDefault(),
                "setDefaultRegionOfInterest(%d, %d, %d, %d)", left, top, width, height));

        if (roiDefault == null) {
            roiDefault = new Rect(0, 0, 0, 0);
        }

        roiDefault.left = left;
        roiDefault.right = left + width;
        roiDefault.top = top;
        roiDefault.bottom = top + height;
    }

    /**
     * Tests the static instance rather than this object, so every method that calls it throws
     * IllegalStateException after closeSharedObject.
     */
    private void ensureNotClosed() {
        if (sharedInstance == null) {
            Log.e("CDL", "Shared object has already been closed!");
            throw new IllegalStateException("Shared object has already been closed!");
        }
    }

    /**
     * Converts roiRect into decoder coordinates and stores it through the ROI setters, which also
     * mark the ROI as set and ensured. If any value is negative, nothing is updated.
     */
    private void applyRoiToView(View view) {
        if (roiRect == null) {
            return;
        }

        int decoderRoiWidth = roiRect.width();
        int decoderRoiHeight = roiRect.height();
        int decoderRoiLeft = roiRect.left;
        int decoderRoiTop = roiRect.top;

        if (decoderRoiWidth >= 0 && decoderRoiHeight >= 0 && decoderRoiLeft >= 0 && decoderRoiTop >= 0) {
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();

            // Decoder image size for the current preview size; the portrait math below scales
            // against its sides.
            PreviewSize decoderSize = findSupportedSize(sizeWidth, sizeHeight);

            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Example: a 1280 x 720 decoder image and a 1080 x 1920 view give scale
                // min(720/1080, 1280/1920) = 0.667. An roiRect at left 100, top 200, 300 wide and
                // 400 high becomes left 133, top 720 - 200 - 67 = 453, width 267 and height 200.
                float scale = Math.min((float) decoderSize.height / viewWidth, (float) decoderSize.width / viewHeight);

                // In portrait the view is rotated against the decoder image, so the axes are swapped
                int scaledLeft = Math.round(decoderRoiLeft * scale);
                decoderRoiLeft = Math.round(decoderRoiTop * scale);
                int scaledWidth = Math.round(decoderRoiWidth * scale);
                decoderRoiWidth = Math.round(scale * decoderRoiHeight);
                // Flips along the decoder height and clamps at 0, so a region running past the
                // edge never yields a negative top.
                decoderRoiTop = Math.max(decoderSize.height - scaledWidth - scaledLeft, 0);
                decoderRoiHeight = scaledWidth;
            }

            setRoiLeft(decoderRoiLeft);
            setRoiTop(decoderRoiTop);
            setRoiWidth(decoderRoiWidth);
            setRoiHeight(decoderRoiHeight);
            setRoiEnsured(true);
        }
    }

    /**
     * All background posts go through here, so after the thread is stopped a post only logs
     * instead of throwing.
     */
    private void postToBackground(Runnable task) {
        Handler handler = backgroundHandler;
        if (handler != null) {
            handler.post(task);
        } else {
            Log.e("CDL", "mBackgroundHandler is null!");
        }
    }

    private void postToBackgroundDelayed(Runnable task, int delayMs) {
        Handler handler = backgroundHandler;
        if (handler != null) {
            handler.postDelayed(task, delayMs);
        } else {
            Log.e("CDL", "mBackgroundHandler is null!");
        }
    }

    private void setCameraApi(String api) {
        cameraApi = api;
    }

    /**
     * Clears and drops the seven parsing and formatting buffers at close; setDataParsing and
     * setDataFormatting must not be called on this object afterwards.
     */
    private void releaseBuffers() {
        strMatchBuffer.clear();
        strMatchBuffer = null;
        dlParsingBuffer.clear();
        dlParsingBuffer = null;
        isoBuffer.clear();
        isoBuffer = null;
        udiBuffer.clear();
        udiBuffer = null;
        jsonDlBuffer.clear();
        jsonDlBuffer = null;
        gs1Buffer.clear();
        gs1Buffer = null;
        dataFormatBuffer.clear();
        dataFormatBuffer = null;
    }

    /**
     * Delegates to Utilities; isDuplicateResult also uses it to build its keys.
     */
    public static String formatName(BarcodeFormat format) {
        return Utilities.getFormatName(format);
    }

    private void setLicenseStatus(int status) {
        licenseStatus = status;
    }

    /**
     * Unlike loadGemaltoLicense, it keeps the existing handle and defaults and only sets property
     * 38 and refreshes the feature sets.
     */
    private void loadGemaltoUnEnvLicense() {
        Log.d("CDL", "In loadGemaltoUnEnvCRD..........................");
        setLicenseStatus(setDecoderInt(38, 0));
        loadDecoderInfo();
    }

    /**
     * Creates the native wrapper on first use. The static helpers call it first so the wrapper
     * exists before they call NativeLib's static methods.
     */
    private static NativeLib getNativeLib() {
        if (nativeLib == null) {
            nativeLib = new NativeLib();
        }
        return nativeLib;
    }

    /**
     * Whether the app's CDSDK_Settings preferences file exists decides if loadDecoderInfo
     * reapplies the stored DPM, formatting and parsing settings.
     */
    private boolean hasSettingsFile(Context context) {
        return new File("/data/data/" + context.getPackageName() + "/shared_prefs/CDSDK_Settings.xml").exists();
    }

    /**
     * Clears all three DPM properties; setDpmMode uses it for the disabled mode.
     */
    private void resetDpm() {
        setDecoderInt(359, 0);
        setDecoderInt(360, 0);
        setDecoderInt(361, 0);
    }

    /**
     * Tells the callback the decoder is idle; used in nocamera mode after a decode that produced
     * no result.
     */
    private void notifyDecodeEnded() {
        DecodeCallback callback = decodeCallback;
        if (callback != null) {
            callback.setDecodeIdle(true);
        }
    }

    /**
     * Resume hook for the camera and surface callbacks. startCameraPreview returns early while the
     * camera, size or surface is not ready, and each of those callbacks calls this to try again
     * while a preview is still requested.
     */
    private void restartPreviewIfDecoding() {
        if (previewRequested && !previewStarted) {
            startCameraPreview();
        }
    }

    /**
     * Returns true only when the filter is on and this text and format were seen before; a first
     * sighting is recorded and returns false. For example, text 123 in two formats gives two keys,
     * and both are reported.
     */
    private boolean isDuplicateResult(String decodeText, BarcodeFormat format) {
        if (!duplicateFilter) {
            seenResults.clear();
            return false;
        }
        Log.i("Size: ", "" + seenResults.size());

        // Unique key based on both text and format
        String key = decodeText + formatName(format);
        if (seenResults.contains(key)) {
            return true;
        }
        seenResults.add(key);
        return false;
    }

    /**
     * Reads each of the decodeResult results from the native multi-result tables, then reports
     * them. Multi-code mode gathers unique texts toward multiCodeLimit; otherwise duplicates are
     * filtered and onDecoded or onMultiDecoded is called. Returns true for any positive count,
     * even when a duplicate suppresses the callback.
     */
    private boolean processDecodeResults(ByteBuffer imageBuffer, int imageWidth, int imageHeight, int decodeResult) {
        // Starting value only; each result overwrites it.
        BarcodeFormat format = Utilities.formatFromGs1CodeType(0);
        String[] arrDecodedText = new String[decodeResult];
        BarcodeFormat[] arrDecodedFormat = new BarcodeFormat[decodeResult];

        // With image capture on, decoding stops after the first frame that yields a result.
        if (captureImageEnabled) {
            stopDecoding();
        }

        if (barcodeStrips.size() > 0) {
            barcodeStrips.clear();
        }

        String decodedText = "";
        boolean isGs1Extended = false;
        int[] barcodeStrip = null;
        DecodeDetails decodeDetails = null;

        // Loop over all decoded results
        for (int i = 0; i < decodeResult; i++) {
            barcodeStrip = new int[8];

            // Byte length of result i, used to fetch exactly that many text bytes.
            int resultInfoLen = getMultiValue(403, i);
            DebugLog.logDetail("CDL", "Barcode result length " + resultInfoLen);

            decodedText = Utilities.decodeBytes(getMultiBytes(404, resultInfoLen, i), encoding);
            arrDecodedText[i] = decodedText;

            // Strips are skipped in nocamera mode, where barcodeStrip stays an array of eight
            // zeros.
            if (!isNoCameraMode()) {
                // Read the barcode strip as 32 bytes and convert them to 8 little-endian integers
                byte[] byteBarcodeStrip = getMultiBytes(400, 32, i);
                int startIndex = 0;
                for (int ii = 0; ii < 8; ii++) {
                    barcodeStrip[ii] = Utilities.bytesToInt(byteBarcodeStrip[startIndex + 3],
                            byteBarcodeStrip[startIndex + 2],
                            byteBarcodeStrip[startIndex + 1],
                            byteBarcodeStrip[startIndex]);
                    startIndex += 4;
                }
            }

            // Get the format and check if any of gs1 format are used
            int formatId = getMultiValue(402, i);
            // A code type of 0 means the result is in the extended GS1 table, read from property
            // 412.
            if (formatId == 0) {
                formatId = getMultiValue(412, i);
                // This is cleared after the lookup, so each result is checked against its own
                // table.
                isGs1Extended = true;
            }

            if (!isGs1Extended) {
                format = Utilities.formatFromCodeType(formatId);
            } else {
                format = Utilities.formatFromGs1CodeType(formatId);
                isGs1Extended = false;
            }

            // Verification data: codeword and block counts, plus the codewords before and after
            // error correction. With no codewords, both arrays are null. Only the last result's
            // details survive the loop.
            if (verificationEnabled) {
                int codewords = getMultiValue(421, i);
                DebugLog.logDetail("CDL", "numCodewords " + codewords);

                int numCwShort = getMultiValue(424, i);
                DebugLog.logDetail("CDL", "numCwBlocks Short " + numCwShort);

                int numCwLong = getMultiValue(425, i);
                DebugLog.logDetail("CDL", "numCwBlocks Long " + numCwLong);

                int numCwData = getMultiValue(426, i);
                DebugLog.logDetail("CDL", "numCwBlocks data " + numCwData);

                int numCwEc = getMultiValue(427, i);
                DebugLog.logDetail("CDL", "numCwBlocks ec " + numCwEc);

                byte[] eccBefOut;
                byte[] eccAftOut;

                if (codewords > 0) {
                    eccBefOut = getMultiBytes(422, codewords, i);
                    DebugLog.logDetail("CDL", "eccBefore " + Utilities.decodeBytes(eccBefOut, encoding));
                    eccAftOut = getMultiBytes(423, codewords, i);
                    DebugLog.logDetail("CDL", "eccAfter " + Utilities.decodeBytes(eccAftOut, encoding));
                } else {
                    eccBefOut = null;
                    eccAftOut = null;
                }

                decodeDetails = new DecodeDetails(codewords, numCwShort, numCwLong, numCwData, numCwEc, eccBefOut, eccAftOut);
            }

            Log.e("CDL", "p_result verificationType: " + verificationMode);
            // Create bitmap display
            if (!isNoCameraMode() && captureImageEnabled && decodeAttempts >= 2) {
                lastBitmap = buildDebugBitmap(imageBuffer, imageWidth, imageHeight, lastDecodeTimeMs, decodedText, formatName(format));
            }
            DebugLog.log("CDL", "Calling receivedDecodedData(" + decodedText + ", " + format + ")");
            arrDecodedFormat[i] = format;

            // Reader event 101 marks a license barcode
            if (getMultiValue(420, i) == 101) {
                // Text containing a space goes to handleLicenseBarcode. Text carrying the CDSDKLIC
                // marker stops decoding and activates the extracted key, and activateLicense then
                // restarts decoding because licenseUpdatePending is set.
                if (decodedText.contains(" ")) {
                    Utilities.handleLicenseBarcode(context, decodedText);
                } else if (decodedText.contains("CDSDKLIC\"")) {
                    stopDecoding();
                    licenseUpdatePending = true;
                    activateLicense(Utilities.extractLicenseKey(context, decodedText));
                }
            } else if (multiCodeMode) {
                // A text is added only while both lists are under the limit and the text is new.
                // Its format is appended only after the text was added, so the two lists stay the
                // same length.
                if (!isNoCameraMode() && pendingFormats.size() < multiCodeLimit && pendingTexts.size() < multiCodeLimit && pendingTexts.add(decodedText)) {
                    pendingFormats.add(format);
                    DecodeCallback callback = decodeCallback;
                    if (callback != null) {
                        callback.onPendingCountChanged(pendingFormats.size());
                    }
                }
            } else if (!isNoCameraMode()) {
                // Strips are gathered for onMultiStrips; license barcodes and multi-code mode add
                // none.
                barcodeStrips.add(barcodeStrip);
            }
        }

        // The batch is delivered once exactly multiCodeLimit texts are held, then both lists are
        // cleared. Without a callback they stay full, which blocks further additions.
        if (multiCodeMode) {
            if (!isNoCameraMode()
                    && multiCodeLimit > 0
                    && pendingFormats.size() == multiCodeLimit
                    && pendingTexts.size() == multiCodeLimit) {
                playScanFeedback();
                vibrateOnScan();
                DecodeCallback callback = decodeCallback;
                if (callback != null) {
                    callback.onMultiDecoded(pendingTexts.toArray(new String[0]), pendingFormats.toArray(new BarcodeFormat[0]));
                    pendingTexts.clear();
                    pendingFormats.clear();
                }
            }
        } else {
            // Only the last result's text and format are checked, even after a multi-result
            // decode.
            if (!isNoCameraMode() && isDuplicateResult(decodedText, format)) {
                return true;
            }
            playScanFeedback();
            vibrateOnScan();
            DecodeCallback callback = decodeCallback;
            if (callback != null) {
                // A single result goes to onDecoded with its strip; several go to onMultiDecoded
                // with all the strips gathered in this call.
                if (decodeResult == 1) {
                    callback.onDecoded(decodedText, format);
                    if (!isNoCameraMode()) {
                        decodeCallback.onSingleStrips(barcodeStrip);
                    }
                } else {
                    callback.onMultiDecoded(arrDecodedText, arrDecodedFormat);
                    decodeCallback.onMultiStrips(barcodeStrips);
                }

                if (verificationEnabled) {
                    decodeCallback.onDecodeDetails(decodeDetails);
                }

                if (!isNoCameraMode()) {
                    // Saves lastBitmap when capture is enabled; otherwise captureDecodedImage only
                    // logs an error.
                    captureDecodedImage();
                }
            }
        }
        return decodeResult > 0;
    }

    /**
     * Beeps only when beeping is enabled and closeSharedObject has not released the player.
     */
    private void playScanFeedback() {
        if (beepOnScan) {
            BeepPlayer player = beepPlayer;
            if (player != null) {
                player.play();
            }
        }
    }

    /**
     * Creates the decode thread once; a second call while it exists only logs. The sources'
     * startDecoding calls it when decodeHandler is null.
     */
    private synchronized void startDecodeThread() {
        DebugLog.log("CDL", "startDoDecodeBackgroundThread()");

        if (decodeThread != null) {
            Log.e("CDL", "The DeDecode thread already started!");
            return;
        }

        // Priority 10 equals Process.THREAD_PRIORITY_BACKGROUND.
        decodeThread = new HandlerThread("DecodeBackground", 10);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    // Runs a decode on the small scratch buffer and returns the resulting status code
    private int runTestDecode() {
        // Forces decodingEnabled on so decodeFrame does not bail out in camera mode, then restores
        // it. In camera mode the run also sets frameRequestState back to 1 at the end.
        boolean wasDecodingEnabled = decodingEnabled;
        decodingEnabled = true;
        decodeFrame(tempBuffer, 10, 10, 1);
        decodingEnabled = wasDecodingEnabled;
        return lastDecodeStatus;
    }

    /**
     * Returns length bytes of the multi-result property key for result number position.
     */
    private static byte[] getMultiBytes(int key, int length, int position) {
        getNativeLib();
        return NativeLib.CRD_GetMulti2(key, length, position);
    }

    /**
     * Refreshes the available formats and performance types from the decoder. If the settings file
     * exists, it also reapplies the stored DPM mode, data formatting and data parsing to the
     * current handle.
     */
    private void loadDecoderInfo() {
        int baseFeatures = readDecoderInt(41, 0);
        int allowedFeatures = readDecoderInt(42, 0);
        int performanceFeatures = readDecoderInt(34, 0);

        Log.i("CDL", "Decoder Version: " + getDecoderVersion());
        Log.i("CDL", "Library Version: " + getLibraryVersion());

        barcodeFormats = null;
        performanceTypes = null;

        boolean hasSettings = hasSettingsFile(context);

        barcodeFormats = collectBarcodeFormats(baseFeatures, allowedFeatures, hasSettings);
        performanceTypes = performanceTypesOf(performanceFeatures);

        if (hasSettings) {
            // A missing preference falls back to disabled, which clears all three DPM properties.
            setDpmMode(dpmFromName(PerfSettings.getString(context, "CDSDK_PERF_DPM", dpmName(DpmMode.CD_DPM_Disabled))));
            applyDataFormatting();
            applyDataParsing();
        }
    }

    /**
     * Writes an int property on decoder handle 1 and returns the native status; several license
     * paths keep that return as the license status.
     */
    public static int setDecoderInt(int key, int value) {
        return getNativeLib().CRD_Set(1, key, value);
    }

    /**
     * Fixed values, written right after the handle is created on each path that creates one.
     */
    private void initDecoderDefaults() {
        setDecoderInt(99, 1782480773);
        setDecoderInt(8, 0);
    }

    /**
     * Buffer form of the property setter; callers flip or rewind the buffer before passing it.
     */
    public static int setDecoderBuffer(int key, ByteBuffer value) {
        return getNativeLib().CRD_Set(1, key, value);
    }

    /**
     * Runs a decode of the image currently set on the handle. count is threadCount or 0 (see
     * singleCodewordMode), and the return is the status that decodeFrame interprets.
     */
    private static int decodeMulti(int count) {
        getNativeLib();
        return NativeLib.CRD_DecodeMulti(1, count);
    }

    /**
     * Booleans go to the decoder as 1 or 0.
     */
    public static int setDecoderFlag(int key, boolean value) {
        return getNativeLib().CRD_Set(1, key, value ? 1 : 0);
    }

    private int getLicenseStatus() {
        return licenseStatus;
    }

    /**
     * Calling it again while the thread exists only logs.
     */
    private synchronized void startBackgroundThread() {
        DebugLog.log("CDL", "startBackgroundThread()");

        if (backgroundThread != null) {
            Log.e("CDL", "Background thread already started!");
            return;
        }

        backgroundThread = new HandlerThread("CameraBackground", 10);
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * Nulls the fields at once so later posts are refused, while the quit itself runs only after
     * everything already queued.
     */
    private synchronized void stopBackgroundThread() {
        DebugLog.log("CDL", "stopBackgroundThread()");
        Handler handler = backgroundHandler;
        if (handler == null) {
            return;
        }

        // Post task to quit the background thread so that event processing completes
        // before the thread is stopped
        final HandlerThread thread = backgroundThread;
        if (thread != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    thread.quit();
                }
            });
        }

        backgroundThread = null;
        backgroundHandler = null;
    }

    private void postToMain(Runnable task) {
        Handler handler = mainHandler;
        if (handler != null) {
            handler.post(task);
        } else {
            Log.e("CDL", "mMainHandler is null!");
        }
    }

    /**
     * Reads the ROI back from properties 306 to 309 as left, top, width and height and turns it
     * into edges; for example, left 100, top 50, width 200 and height 80 give right 300 and bottom
     * 130.
     */
    private Rect getRegionOfInterest() {
        int decoderRoiHeight = readDecoderInt(309, 0);
        int decoderRoiWidth = readDecoderInt(308, 0);
        int decoderRoiLeft = readDecoderInt(306, 0);
        int decoderRoiTop = readDecoderInt(307, 0);

        Rect regionOfInterest = new Rect(0, 0, 0, 0);
        regionOfInterest.left = decoderRoiLeft;
        regionOfInterest.right = decoderRoiLeft + decoderRoiWidth;
        regionOfInterest.top = decoderRoiTop;
        regionOfInterest.bottom = decoderRoiTop + decoderRoiHeight;
        return regionOfInterest;
    }

    /**
     * Resets the static decodeCount even when no timer handler exists.
     */
    private void stopDecodeCountTimer() {
        decodeCount = 0;

        if (decodeCountHandler == null) {
            return;
        }

        DebugLog.log("CDL", "stopDecodeCountPerMinHandler()");

        // All queued handlers are removed
        decodeCountHandler.removeCallbacksAndMessages(null);
        decodeCountHandler = null;
    }

    /**
     * Resets the native wrapper, frees any old handle 1 and creates a new one. A CRD_Create return
     * other than 1 is only logged, and the calls that follow still go ahead.
     */
    private void createDecoderHandle() {
        getNativeLib().reset();
        destroyDecoderHandle();
        if (createDecoderNative() != 1) {
            Log.e("CDL", "Error creating CRD handle------------------------------");
        }
    }

    /**
     * Drops frame decodes still queued, then queues the quit; a decode already running finishes
     * before the thread stops.
     */
    private synchronized void stopDecodeThread() {
        DebugLog.log("CDL", "stopDecoderThread()");
        Handler handler = decodeHandler;
        if (handler == null) {
            return;
        }

        handler.removeCallbacksAndMessages(null);
        final HandlerThread thread = decodeThread;
        if (thread != null) {
            decodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    thread.quit();
                }
            });
        }

        decodeThread = null;
        decodeHandler = null;
    }

    /**
     * Reads length raw bytes of a property from handle 1.
     */
    private static byte[] getDecoderBytes(int key, int length) {
        return getNativeLib().CRD_Get2(1, key, length);
    }

    /**
     * Runs only when vibrateEnabled is set and the vibrator service was obtained.
     */
    private void vibrateOnScan() {
        if (vibrateEnabled) {
            Vibrator v = vibrator;
            if (v != null) {
                v.vibrate(300L); // Vibrate for 300 milliseconds
            }
        }
    }

    /**
     * Prepares the multi-result tables for count; decodeFrame calls it right before each
     * decodeMulti.
     */
    private static int initMulti(int count) {
        getNativeLib();
        return NativeLib.CRD_InitMulti(1, count);
    }

    /**
     * Int property of result number position, such as its length (403) or code type (402).
     */
    private static int getMultiValue(int key, int position) {
        getNativeLib();
        return NativeLib.CRD_GetMulti(key, position);
    }

    /**
     * A throwaway source built with false, so it creates no view and opens no camera; it only
     * scans camera characteristics.
     */
    private boolean isCamera2Capable() {
        return new Camera2Source(false).hasCamera2Support();
    }

    /**
     * Unknown names fall back to CD_DPM_Disabled.
     */
    private DpmMode dpmFromName(String name) {
        DpmMode dpmMode = DpmMode.CD_DPM_Disabled;

        switch (name) {
            case "CD_DPM_Disabled":
                dpmMode = DpmMode.CD_DPM_Disabled;
                break;

            case "CD_DPM_DarkOnLight":
                dpmMode = DpmMode.CD_DPM_DarkOnLight;
                break;

            case "CD_DPM_LaserChemEtch":
                dpmMode = DpmMode.CD_DPM_LaserChemEtch;
                break;

            case "CD_DPM_LightOnDark":
                dpmMode = DpmMode.CD_DPM_LightOnDark;
                break;

            default:
                break;
        }

        return dpmMode;
    }

    /**
     * Case-insensitive, so NoCamera also counts.
     */
    private boolean isNoCameraMode() {
        return getCameraApi().equalsIgnoreCase("nocamera");
    }

    /**
     * Reapplies the stored formatting: the stored string when the enable flag is 1, otherwise an
     * empty string, which setDataFormatting treats as off.
     */
    private void applyDataFormatting() {
        if (PerfSettings.getInt(context, "CDSDK_PERF_DataFormatting_Enable", 0) == 1) {
            setDataFormatting(PerfSettings.getString(context, "CDSDK_PERF_DataFormatting_String", ""));
        } else {
            setDataFormatting("");
        }
    }

    /**
     * Reads the stored option code, maps it through parsingModeFor and reapplies the matching
     * stored string. DL and JSON DL parsing share one stored string.
     */
    private void applyDataParsing() {
        DataParsingMode mode;
        String value;
        switch (parsingModeFor(PerfSettings.getInt(context, "cdsdk_format_output_option_validation", 0))) {
            case CD_DataParsing_Disabled:
                setDataParsing(DataParsingMode.CD_DataParsing_Disabled, "");
                return;
            case CD_DataParsing_DLParsing:
                mode = DataParsingMode.CD_DataParsing_DLParsing;
                value = PerfSettings.getString(context, "CDSDK_PERF_DataParsing_DLParsing_String", "");
                break;
            case CD_DataParsing_JSONDLParsing:
                mode = DataParsingMode.CD_DataParsing_JSONDLParsing;
                value = PerfSettings.getString(context, "CDSDK_PERF_DataParsing_DLParsing_String", "");
                break;
            case CD_DataParsing_StrMatchReplace:
                mode = DataParsingMode.CD_DataParsing_StrMatchReplace;
                value = PerfSettings.getString(context, "CDSDK_PERF_StrMatchReplace_String", "");
                break;
            case CD_DataParsing_GS1Parsing:
                mode = DataParsingMode.CD_DataParsing_GS1Parsing;
                value = PerfSettings.getString(context, "CDSDK_PERF_GS1Parsing_String", "");
                break;
            case CD_DataParsing_UDIParsing:
                mode = DataParsingMode.CD_DataParsing_UDIParsing;
                value = PerfSettings.getString(context, "CDSDK_PERF_UDIParsing_String", "");
                break;
            case CD_DataParsing_ISOParsing:
                mode = DataParsingMode.CD_DataParsing_ISOParsing;
                value = PerfSettings.getString(context, "CDSDK_PERF_ISOParsing_String", "");
                break;
            default:
                return;
        }
        setDataParsing(mode, value);
    }

    /**
     * createDecoderHandle treats a return of 1 as success.
     */
    private static int createDecoderNative() {
        return getNativeLib().CRD_Create();
    }

    /**
     * Sends the expiration key as buffer property 36 and the license key as 37, keeping the second
     * call's return as the status. Status 0 or 2 also refreshes the feature sets; the status goes
     * back to activateLicense.
     */
    private int loadEdkLicense() {
        Log.d("CDL", "In loadEDKCRD..........................");
        String expirationKey = expirationLicenseKey;
        setDecoderBuffer(36, Utilities.toByteBuffer(expirationKey == null ? "ReplaceExpirationLib" : expirationKey));
        String key = licenseKey;
        setLicenseStatus(setDecoderBuffer(37, Utilities.toByteBuffer(key == null ? "NoString" : key)));
        if (getLicenseStatus() == 0 || getLicenseStatus() == 2) {
            loadDecoderInfo();
        }

        return getLicenseStatus();
    }

    /**
     * Each ROI setter throws after close and stores one value. It also sets roiSet, after which
     * decodeFrame sends all four ROI values with every frame.
     */
    public void setRoiHeight(int height) {
        DebugLog.log("CDL", "regionOfInterestHeight(" + height + ")");
        ensureNotClosed();
        roiSet = true;
        roiHeight = height;
    }

    public void setRoiLeft(int left) {
        DebugLog.log("CDL", "regionOfInterestLeft(" + left + ")");
        ensureNotClosed();
        roiSet = true;
        roiLeft = left;
    }

    /**
     * Property 310 holds the timeout. decodeFrame overwrites it on every call, so a value set here
     * lasts only until the next decode.
     */
    public void setDecodeTimeout(int value) {
        setDecoderInt(310, value);
    }

    public void setRoiTop(int top) {
        DebugLog.log("CDL", "regionOfInterestTop(" + top + ")");
        ensureNotClosed();
        roiSet = true;
        roiTop = top;
    }

    // Gets the current decoder library version
    public String getDecoderVersion() {
        // Property 398 gives the byte length of the version string held in property 399; a length
        // of 0 or less yields the fixed fallback.
        int length = readDecoderInt(398, 0);
        if (length > 0) {
            return Utilities.bytesToString(getDecoderBytes(399, length));
        }
        return "cd(Unknown)";
    }

    public void setRoiWidth(int width) {
        DebugLog.log("CDL", "regionOfInterestWidth(" + width + ")");
        ensureNotClosed();
        roiSet = true;
        roiWidth = width;
    }

    public String getFlavorCode() {
        return "E";
    }

    /**
     * Loads one grayscale frame and the current settings into handle 1, runs the native decode and
     * routes the status. 1 to 899 is a result count for processDecodeResults, 0 means nothing was
     * found, and 900 and above are errors or a quit. Camera frames need decodingEnabled; nocamera
     * callers may call it directly.
     */
    public void decodeFrame(ByteBuffer buffer, int width, int height, int stride) {
        // A closed reader or a null buffer is ignored.
        if (sharedInstance == null || buffer == null) {
            return;
        }
        if (!decodingEnabled && !isNoCameraMode()) {
            return;
        }
        long startTime = System.currentTimeMillis();

        // Without a camera only a valid Gemalto license or the EDK and expiration licenses may decode
        if (isNoCameraMode()) {
            boolean licensedGemalto = isLicenseValid()
                    && (licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv);
            if (!licensedGemalto
                    && licenseType != LicenseType.CD_License_EDK
                    && licenseType != LicenseType.CD_License_Expiration) {
                notifyDecodeEnded();
                return;
            }
        }

        // The decoder gets the buffer from position 0; width, height and stride follow as
        // properties 1 to 3.
        buffer.rewind();
        setDecoderBuffer(0, buffer);
        setDecoderInt(1, width);
        setDecoderInt(2, height);
        setDecoderInt(3, stride);
        setDecoderFlag(372, multiResolution);
        setDecoderInt(311, colorMode);
        // The ROI is sent with every frame once set, so a change takes effect on the next frame.
        if (roiSet) {
            setDecoderInt(306, roiLeft);
            setDecoderInt(307, roiTop);
            setDecoderInt(308, roiWidth);
            setDecoderInt(309, roiHeight);
            setDecoderFlag(350, roiEnsured);
        }
        setDecoderInt(268, verificationEnabled ? 1 : 0);

        int status;
        if (!isNoCameraMode()) {
            // Packs half the width into the upper 16 bits and half the height into the lower 16.
            // For 1280 x 720 that is 640 << 16 | 360 = 41943400. Property 313 gets decodeAttempts
            // times 100, so the default 10 sends 1000.
            setDecoderInt(314, width / 2 << 16 | height / 2);
            setDecoderInt(313, decodeAttempts * 100);
            DebugLog.logDetail("CDL", "Starting decode");
            DecoderResolution resolution = decoderResolution;
            // Below 1920 x 1080 the timeout is 50 ms per threadCount, and at 1920 x 1080 and above
            // it is 100 ms per threadCount. A threadCount of 0 or multi-code mode uses the single
            // base value. For example, threadCount 3 at 1280 x 720 gives 150 ms.
            if (resolution != DecoderResolution.Resolution_1920x1080 && resolution != DecoderResolution.Resolution_3840x2160) {
                if (threadCount == 0 || multiCodeMode) {
                    setDecodeTimeout(50);
                } else {
                    setDecodeTimeout(threadCount * 50);
                }
            } else {
                if (threadCount == 0 || multiCodeMode) {
                    setDecodeTimeout(100);
                } else {
                    setDecodeTimeout(threadCount * 100);
                }
            }
            // The frame is captured before decoding; a result later replaces it with a rotated
            // copy.
            if (captureImageEnabled && decodeAttempts >= 2) {
                lastBitmap = toBitmap(buffer, width, height, lastDecodeTimeMs);
            }
            // Closed around the native call so that closeSharedObject can wait for it.
            decodeIdleLatch.close();
            if (!singleCodewordMode) {
                initMulti(threadCount);
                status = decodeMulti(0);
            } else {
                initMulti(threadCount);
                status = decodeMulti(threadCount);
            }
            decodeIdleLatch.open();
            DebugLog.log("CDL", "CRD_DecodeMulti returns - " + status);
        } else {
            // Placeholder; nocamera mode overwrites it in the next block.
            status = -100;
        }

        // Nocamera decoding always calls decodeMulti(threadCount), with 100 ms per threadCount, or
        // 100 ms when threadCount is 0.
        if (isNoCameraMode()) {
            if (threadCount == 0) {
                setDecodeTimeout(100);
            } else {
                setDecodeTimeout(threadCount * 100);
            }
            decodeIdleLatch.close();
            initMulti(threadCount);
            status = decodeMulti(threadCount);
            decodeIdleLatch.open();
        }

        // If stopDecoding ran during the native call, the result is discarded and
        // frameRequestState stays 0, so no callback fires after a stop.
        if (!decodingEnabled && !isNoCameraMode()) {
            return;
        }

        lastDecodeStatus = status;
        long elapsed = System.currentTimeMillis() - startTime;
        DebugLog.logDetail("CDL", "Decode time " + elapsed + " ms");
        DebugLog.logDetail("CDL", "Decode successful status code " + status);
        if (!isNoCameraMode()) {
            lastDecodeTimeMs = elapsed;
        }

        // A positive status below 900 is the number of results.
        if (status > 0 && status < 900) {
            DebugLog.logDetail("CDL", "Decode successful");
            decodeCount++;
            executionCount++;
            Log.e("ExecutionCount: ", "" + executionCount);
            // After a reported result, the next frame is requested and the refocus counter starts
            // again.
            if (processDecodeResults(buffer, width, height, status)) {
                if (!isNoCameraMode()) {
                    frameRequestState = 1;
                    autoFocusCount = 0;
                }
                return;
            }
        } else if (status == 999) {
            DebugLog.logDetail("CDL", "DECODE_QUIT");
            if (isNoCameraMode()) {
                notifyDecodeEnded();
            }
        } else if (status == 900) {
            Log.e("CDL", "ERR_INVALID_HANDLE");
            if (isNoCameraMode()) {
                notifyDecodeEnded();
            }
        } else if (status == 901) {
            Log.e("CDL", "ERR_INSUFFICIENT_MEMORY");
            if (isNoCameraMode()) {
                notifyDecodeEnded();
            }
        } else if (status == 902) {
            Log.e("CDL", "ERR_INVALID_PROPERTY");
            if (isNoCameraMode()) {
                notifyDecodeEnded();
            }
        } else if (status == 903) {
            Log.e("CDL", "ERR_INVALID_VALUE");
            if (isNoCameraMode()) {
                notifyDecodeEnded();
            }
        } else if (status == 904) {
            Log.e("CDL", "ERR_RESERVED_1");
            if (isNoCameraMode()) {
                notifyDecodeEnded();
            }
        } else if (status == 905) {
            Log.e("CDL", "ERR_NO_SYMBOLOGY_ENABLED");
            if (isNoCameraMode()) {
                notifyDecodeEnded();
            }
        } else if (status == 906) {
            Log.e("CDL", "ERR_MULTICODE_UNSUPPORTED");
            if (isNoCameraMode()) {
                notifyDecodeEnded();
            }
        } else if (status == 912) {
            Log.e("CDL", "ERR_EXECUTION_COUNT_EXCEEDED");
            if (isNoCameraMode()) {
                notifyDecodeEnded();
            }
        } else if (status == 0) {
            if (isNoCameraMode() && width != 10 && height != 10) {
                notifyDecodeEnded();
            }
            DebugLog.logDetail("CDL", "SEARCH_COMPLETED");
        } else if (isNoCameraMode()) {
            notifyDecodeEnded();
        }

        // Requests the next camera frame after any outcome that did not return earlier.
        if (!isNoCameraMode()) {
            frameRequestState = 1;
        }
    }

    public void setDecodeCallback(DecodeCallback callback) {
        DebugLog.log("CDL", "setCallback(" + callback + ")");
        ensureNotClosed();
        decodeCallback = callback;
    }

    public void enableBeepOnScan(boolean enable) {
        DebugLog.log("CDL", "enableBeepOnScan(" + enable + ")");
        ensureNotClosed();
        beepOnScan = enable;
    }

    /**
     * Stores the mode name, then switches on the one matching property. Choosing a mode leaves the
     * other two properties as they were; only the disabled mode clears all three.
     */
    public void setDpmMode(DpmMode mode) {
        PerfSettings.putString(context, "CDSDK_PERF_DPM", dpmName(mode));
        int property;
        switch (mode) {
            case CD_DPM_DarkOnLight:
                property = 359;
                break;
            case CD_DPM_LightOnDark:
                property = 360;
                break;
            case CD_DPM_LaserChemEtch:
                property = 361;
                break;
            default:
                resetDpm();
                return;
        }
        setDecoderInt(property, 1);
    }

    /**
     * Read on every frame: sent as property 268, and used by processDecodeResults to decide
     * whether to fetch codeword details.
     */
    public void setVerificationEnabled(boolean enable) {
        verificationEnabled = enable;
    }

    /**
     * A string that trims to one character or less turns formatting off. Otherwise the string is
     * stored, flag 810 is set and its bytes go to property 804. Bytes beyond the 500-byte buffer
     * make put throw BufferOverflowException.
     */
    public void setDataFormatting(String format) {
        if (format != null && !format.trim().equals("") && format.trim().length() > 1) {
            PerfSettings.putInt(context, "CDSDK_PERF_DataFormatting_Enable", 1);
            PerfSettings.putString(context, "CDSDK_PERF_DataFormatting_String", format);
            setDecoderInt(810, 1);
            dataFormatBuffer.clear();
            dataFormatBuffer.put(Utilities.charsToBytes(format.toCharArray()));
            dataFormatBuffer.flip();
            setDecoderBuffer(804, dataFormatBuffer);
        } else {
            PerfSettings.putInt(context, "CDSDK_PERF_DataFormatting_Enable", 0);
            PerfSettings.putString(context, "CDSDK_PERF_DataFormatting_String", "");
            setDecoderInt(810, 0);
        }
    }

    public void setManualExposure(boolean enable) {
        manualExposure = enable;
    }

    /**
     * Stores the option code and string, copies the string into that mode's 500-byte buffer and
     * sets flag 811 to the same code that parsingModeFor reads back. DL and JSON DL send their
     * buffer as property 803, and the other modes use 805 to 808. value must not be null for an
     * enabled mode.
     */
    public void setDataParsing(DataParsingMode mode, String value) {
        ByteBuffer buffer;
        switch (mode) {
            case CD_DataParsing_DLParsing:
                PerfSettings.putInt(context, "cdsdk_format_output_option_validation", 1);
                PerfSettings.putString(context, "CDSDK_PERF_DataParsing_DLParsing_String", value);
                dlParsingBuffer.clear();
                dlParsingBuffer.put(Utilities.charsToBytes(value.toCharArray()));
                dlParsingBuffer.flip();
                setDecoderInt(811, 1);
                buffer = dlParsingBuffer;
                break;
            case CD_DataParsing_JSONDLParsing:
                PerfSettings.putInt(context, "cdsdk_format_output_option_validation", 2);
                PerfSettings.putString(context, "CDSDK_PERF_DataParsing_DLParsing_String", value);
                jsonDlBuffer.clear();
                jsonDlBuffer.put(Utilities.charsToBytes(value.toCharArray()));
                jsonDlBuffer.flip();
                setDecoderInt(811, 2);
                buffer = jsonDlBuffer;
                break;
            case CD_DataParsing_StrMatchReplace:
                PerfSettings.putInt(context, "cdsdk_format_output_option_validation", 4);
                PerfSettings.putString(context, "CDSDK_PERF_StrMatchReplace_String", value);
                strMatchBuffer.clear();
                strMatchBuffer.put(Utilities.charsToBytes(value.toCharArray()));
                strMatchBuffer.flip();
                setDecoderInt(811, 4);
                setDecoderBuffer(805, strMatchBuffer);
                return;
            case CD_DataParsing_GS1Parsing:
                PerfSettings.putInt(context, "cdsdk_format_output_option_validation", 5);
                PerfSettings.putString(context, "CDSDK_PERF_GS1Parsing_String", value);
                gs1Buffer.clear();
                gs1Buffer.put(Utilities.charsToBytes(value.toCharArray()));
                gs1Buffer.flip();
                setDecoderInt(811, 5);
                setDecoderBuffer(806, gs1Buffer);
                return;
            case CD_DataParsing_UDIParsing:
                PerfSettings.putInt(context, "cdsdk_format_output_option_validation", 6);
                PerfSettings.putString(context, "CDSDK_PERF_UDIParsing_String", value);
                udiBuffer.clear();
                udiBuffer.put(Utilities.charsToBytes(value.toCharArray()));
                udiBuffer.flip();
                setDecoderInt(811, 6);
                setDecoderBuffer(807, udiBuffer);
                return;
            case CD_DataParsing_ISOParsing:
                PerfSettings.putInt(context, "cdsdk_format_output_option_validation", 7);
                PerfSettings.putString(context, "CDSDK_PERF_ISOParsing_String", value);
                isoBuffer.clear();
                isoBuffer.put(Utilities.charsToBytes(value.toCharArray()));
                isoBuffer.flip();
                setDecoderInt(811, 7);
                setDecoderBuffer(808, isoBuffer);
                return;
            default:
                PerfSettings.putInt(context, "cdsdk_format_output_option_validation", 0);
                setDecoderInt(811, 0);
                return;
        }
        // Only the two DL modes reach this line.
        setDecoderBuffer(803, buffer);
    }

    /**
     * Clears all pending multi-code state whether enabling or disabling. Enabling also turns
     * singleCodewordMode off, and disabling does not turn it back on.
     */
    public void enableMultiCode(boolean enable) {
        multiCodeMode = enable;
        pendingFormats.clear();
        pendingTexts.clear();
        barcodeStrips.clear();
        if (enable) {
            singleCodewordMode = false;
        }
    }

    /**
     * Clamps to 0..10; for example, 15 becomes 10 and -3 becomes 0.
     */
    public void setDecodeAttempts(int attempts) {
        if (attempts > 10) {
            decodeAttempts = 10;
        } else {
            decodeAttempts = attempts < 0 ? 0 : attempts;
        }
    }

    /**
     * This sets threadCount, the number of barcodes the decoder may report per frame. It also
     * scales the decode timeout.
     */
    public void setMaxDecodeCount(int count) {
        DebugLog.log("CDL", "setMaxDecodeCount(" + count + ")");
        threadCount = count;
    }

    public void setMultiResolution(boolean enable) {
        DebugLog.log("CDL", "enableMultiResolution(" + enable + ")");
        multiResolution = enable;
    }

    /**
     * Accepts only a non-blank key under the EDK type and stores it in expirationLicenseKey, which
     * loadEdkLicense sends as property 36. It has no effect until activateLicense runs.
     */
    public boolean setLicenseKey(String key) {
        if (licenseType == LicenseType.CD_License_EDK && key != null && !key.trim().isEmpty()) {
            expirationLicenseKey = key;
            return true;
        }
        return false;
    }

    /**
     * checkSelfPermission returns 0 when the permission is granted, so on API 23 and later a
     * missing storage permission forces capture off. ensureNotClosed runs only on the granted
     * path.
     */
    public void enableScannedImageCapture2(boolean enable) {
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            Log.e("CDL", "Requires External Storage permission to be granted to enable Image Capture mode.");
            DebugLog.log("CDL", "enableScannedImageCapture(false)");
            enable = false;
        } else {
            DebugLog.log("CDL", "enableScannedImageCapture(" + enable + ")");
            ensureNotClosed();
        }
        captureImageEnabled = enable;
    }

    /**
     * The source decides: Camera2 stores a supported mode for the next session, while Camera1
     * applies it at once.
     */
    public boolean setFocusMode2(FocusMode mode) {
        DebugLog.log("CDL", "setFocus(" + mode + ")");
        ensureNotClosed();
        return cameraController.setFocus(mode);
    }

    public void setRoiEnsured(boolean ensured) {
        DebugLog.log("CDL", "ensureRegionOfInterest(" + ensured + ")");
        ensureNotClosed();
        roiEnsured = ensured;
    }

    public void setLicenseCallback(LicenseCallback callback) {
        licenseCallback = callback;
    }

    /**
     * Marks the preview as requested. The source may still wait for its camera, size and surface
     * before the preview actually starts.
     */
    public void startCameraPreview() {
        DebugLog.log("CDL", "startCameraPreview()");
        ensureNotClosed();
        cameraController.startCameraPreview();
    }

    /**
     * Starts the preview first, then enables decoding, which creates the decode thread on first
     * use.
     */
    public synchronized void startDecoding() {
        DebugLog.log("CDL", "startDecoding()");
        ensureNotClosed();
        startCameraPreview();
        cameraController.startDecoding();
    }

    /**
     * Uses synchronousStop; with its default of false, the stop work is posted to the background
     * thread.
     */
    public void stopCameraPreview() {
        DebugLog.log("CDL", "stopCameraPreview()");
        ensureNotClosed();
        cameraController.stopCameraPreview(synchronousStop);
    }

    public synchronized void stopDecoding() {
        DebugLog.log("CDL", "stopDecoding()");
        ensureNotClosed();
        cameraController.stopDecoding();
    }

    public String getCameraApi() {
        return cameraApi;
    }

    /**
     * Returns the source's view, creating it if needed. Once it is in a layout, its surface
     * callbacks can start the preview.
     */
    public View getCameraPreview2() {
        DebugLog.log("CDL", "getCameraPreview()");
        ensureNotClosed();
        return cameraController.getCameraPreview();
    }

    /**
     * For the EDK type, the key is loaded synchronously and licenseCallback gets the result. For
     * the CD_License_Gemalto types, activation runs on the background thread and the result is
     * posted to the main thread. licenseCallback is used without a null check, so it must be set
     * first. A null or blank key reports LicenseStatus_LicenseInvalid.
     */
    public void activateLicense(final String key) {
        if (key != null && !key.trim().isEmpty()) {
            if (licenseType != LicenseType.CD_License_Gemalto && licenseType != LicenseType.CD_License_Gemalto_UnEnv) {
                if (licenseType == LicenseType.CD_License_EDK) {
                    licenseKey = key;
                    int result = loadEdkLicense();
                    // Statuses 0 and 2 count as valid.
                    licenseValid = result == 0 || result == 2;
                    licenseCallback.onLicenseStatus(Utilities.toLicenseStatus(result));
                }
            } else {
                if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    licenseCallback.onLicenseStatus(LicenseStatus.LicenseStatus_LicenseInvalid);
                    Log.e("CDL", "Requires External Storage permission to be granted to activate the license.");
                    return;
                }
                postToBackground(new Runnable() {
                    @Override
                    public void run() {
                        // When not licensed and a license file exists, that file is loaded instead
                        // of calling activate.
                        if (!isLicenseValid() && Utilities.hasLicenseFile()) {
                            loadLicenseFile(Utilities.getLicenseFilePath());
                            return;
                        }
                        String result;
                        // A valid license that is not due for renewal skips the native activate
                        // call and uses a success code.
                        if (isLicenseValid() && !needsLicenseRenewal()) {
                            result = "00";
                        } else {
                            result = getNativeLib().activate(key, Environment.getExternalStorageDirectory().getPath());
                        }
                        int status = 0;
                        // Only 0 and 00 mean success; any other result is stored as status 99.
                        if (!result.equals("0") && !result.equals("00")) {
                            prefsEditor.putBoolean("LICENSED", false);
                            status = 99;
                        } else {
                            Utilities.onLicenseActivated();
                            if (licenseType == LicenseType.CD_License_Gemalto) {
                                loadGemaltoLicense();
                            } else {
                                loadGemaltoUnEnvLicense();
                            }
                            prefsEditor.putBoolean("LICENSED", true);
                        }
                        Log.d("CDL", "result==============" + result);
                        prefsEditor.putInt("Result", status);
                        // commit writes the preferences synchronously on this background thread.
                        prefsEditor.commit();
                        final int finalStatus = status;
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                licenseCallback.onLicenseStatus(Utilities.toLicenseStatus(finalStatus));
                            }
                        });
                    }
                });
            }
            // Set by a scanned license barcode. On the background path, decoding restarts before
            // the activation has finished.
            if (licenseUpdatePending) {
                startDecoding();
                licenseUpdatePending = false;
            }
            return;
        }
        licenseCallback.onLicenseStatus(LicenseStatus.LicenseStatus_LicenseInvalid);
    }

    /**
     * The CD_License_Gemalto types keep validity in the LICENSED preference so it survives
     * restarts; other types use the static flag.
     */
    public boolean isLicenseValid() {
        if (licenseType != LicenseType.CD_License_Gemalto && licenseType != LicenseType.CD_License_Gemalto_UnEnv) {
            return licenseValid;
        }
        return prefs.getBoolean("LICENSED", false);
    }

    /**
     * Status 2 means renewal is due. Otherwise, a valid license runs a 10 x 10 test decode and
     * treats status 908 as due.
     */
    public boolean needsLicenseRenewal() {
        if (getLicenseStatus() == 2) {
            return true;
        }
        return isLicenseValid() && runTestDecode() == 908;
    }

    public String getLibraryVersion() {
        return "2.4.2";
    }

    /**
     * Acts only for the CD_License_Gemalto types; other types get no callback. Native update
     * writes its status into result[0], which starts at -1, and 0 or 65 count as success.
     */
    public void loadLicenseFile(final String path) {
        if (licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            postToBackground(new Runnable() {
                @Override
                public void run() {
                    int[] result = {-1};
                    getNativeLib().update(path, result);
                    Log.d("CDL", "load license file result================" + result[0]);
                    int status = result[0];
                    if (status != 0 && status != 65) {
                        prefsEditor.putBoolean("LICENSED", false);
                    } else {
                        if (licenseType == LicenseType.CD_License_Gemalto) {
                            loadGemaltoLicense();
                        } else {
                            loadGemaltoUnEnvLicense();
                        }
                        prefsEditor.putBoolean("LICENSED", true);
                    }
                    prefsEditor.commit();
                    final int finalStatus = result[0];
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            licenseCallback.onLicenseStatus(Utilities.toLicenseStatus(finalStatus));
                        }
                    });
                }
            });
        }
    }

    public void setPrecisionMode(boolean precisionMode) {
        setDecoderFlag(355, precisionMode);
    }

    /**
     * Needs capture enabled and decodeAttempts of at least 2, otherwise it only logs. The file
     * name combines the current time, a running counter and the suffix Decoded Image.
     */
    public void captureDecodedImage() {
        DebugLog.logDetail("CDL", "captureCurrentImageInBuffer()");
        ensureNotClosed();
        if (captureImageEnabled && decodeAttempts >= 2) {
            final Bitmap bm = lastBitmap;
            if (bm != null) {
                CharSequence date = DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date());
                final String fileName = String.format(Locale.getDefault(), "%s-%d-Decoded Image", date,
                        Integer.valueOf(Utilities.imageCounter++));
                // The bitmap reference is taken before posting, so a later frame replacing
                // lastBitmap does not change what gets saved.
                saveHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.saveBitmap(context, fileName, bm);
                    }
                });
            }
        } else {
            Log.e("CDL", "enableScannedImageCapture(true) must be called before captureCurrentImageInBuffer().");
        }
    }

    /**
     * Stops decoding, then the preview, then releases the camera, all according to
     * synchronousStop.
     */
    public void closeCamera() {
        DebugLog.log("CDL", "closeCamera()");
        ensureNotClosed();
        stopDecoding();
        stopCameraPreview();
        cameraController.releaseCamera(synchronousStop);
    }

    /**
     * Tears down in order: camera, save thread, a wait of up to 2 s for a running decode, decode
     * thread, native handle, then state and buffers. The background thread goes last so the stop
     * and release tasks already posted to it still run.
     */
    public void closeSharedObject() {
        DebugLog.log("CDL", "closeSharedObject()");
        ensureNotClosed();
        if (!isNoCameraMode()) {
            closeCamera();
            lastBitmap = null;
            lastDecodeTimeMs = 0L;
            HandlerThread thread = saveThread;
            if (thread != null) {
                thread.quit();
                saveThread = null;
                saveHandler = null;
            }
            // block returns after 2 s even if a decode is still running.
            decodeIdleLatch.block(2000L);
            stopDecodeThread();
        }
        // The native handle is freed only when the license is valid. Types other than
        // CD_License_Gemalto also lose validity, so the next instance must activate again.
        if (isLicenseValid()) {
            destroyDecoderHandle();
            if (licenseType != LicenseType.CD_License_Gemalto && licenseType != LicenseType.CD_License_Gemalto_UnEnv) {
                licenseValid = false;
                setLicenseStatus(-1);
            }
        }
        if (multiCodeMode) {
            multiCodeMode = false;
            pendingTexts.clear();
            pendingFormats.clear();
            multiCodeLimit = 0;
        }
        BeepPlayer player = beepPlayer;
        if (player != null) {
            player.release();
            beepPlayer = null;
        }
        barcodeStrips.clear();
        ByteBuffer buffer = decodeBuffer;
        if (buffer != null) {
            buffer.clear();
            decodeBuffer = null;
        }
        if (decodeCallback != null) {
            decodeCallback = null;
        }
        if (licenseCallback != null) {
            licenseCallback = null;
        }
        // From here on, ensureNotClosed throws for this object and getInstance builds a new one.
        sharedInstance = null;
        licenseUpdatePending = false;
        roiSet = false;
        roiEnsured = false;
        roiWidth = 0;
        roiTop = 0;
        roiLeft = 0;
        roiHeight = 0;
        windowManager = null;
        displayMetrics = null;
        releaseBuffers();
        stopDecodeCountTimer();
        stopBackgroundThread();
    }

    /**
     * Maps decoderResolution to a size without asking the camera.
     */
    public PreviewSize getCurrentDecoderSize() {
        DebugLog.log("CDL", "currentSizeOfDecoderVideo()");
        ensureNotClosed();
        return Utilities.resolutionToSize(decoderResolution);
    }

    /**
     * Camera2 source. It opens the first camera with the requested facing, shows frames on a
     * TextureView and feeds a one-image YUV ImageReader whose frames are copied and posted to the
     * decode thread. The session is built in startCameraPreview, and its onConfigured callback
     * applies torch, zoom, white balance, exposure and focus.
     */
    @TargetApi(21)
    private class Camera2Source implements CameraController {
        /**
         * Staging copy of the latest image's planes before it goes into frameBuffer.
         */
        private byte[] lastFrameBytes;
        /**
         * Direct buffer handed to decodeFrame. It is reallocated only when the copied size changes
         * and refilled only while frameRequestState is 1, so it is not refilled while a
         * handed-over frame is still pending.
         */
        private ByteBuffer frameBuffer;
        private TextureView textureView;
        private CameraDevice cameraDevice;
        private CaptureRequest.Builder captureRequestBuilder;
        private CameraCaptureSession captureSession;
        private ImageReader imageReader;
        private CameraManager cameraManager;
        /**
         * Size of the TextureView surface; set when the surface becomes available and cleared when
         * it is destroyed.
         */
        private PreviewSize surfaceSize;
        /**
         * Stream configuration of the camera being opened; also published to the outer
         * cameraStreamMap for findSupportedSize.
         */
        private StreamConfigurationMap cameraConfigs;
        /**
         * Chosen SurfaceTexture size. It stays null until tryConfigPreviewSize succeeds, and
         * startCameraPreview waits for it.
         */
        private PreviewSize previewSize;
        private CameraCharacteristics cameraCharacteristics;
        /**
         * Released by onOpened, onDisconnected or onError so that openCamera stops waiting; a new
         * latch is made for each open attempt.
         */
        private CountDownLatch openLatch = new CountDownLatch(1);
        /**
         * Serializes frame processing with closing the ImageReader.
         */
        private final Object frameLock = new Object();

        /**
         * These callbacks arrive on backgroundHandler, which is why openCamera must not wait for
         * them on that thread.
         */
        private CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
            @Override
            public void onClosed(CameraDevice device) {
                DebugLog.log("CDL.Camera2", "onClosed(" + device + ")");
            }

            @Override
            public void onDisconnected(CameraDevice device) {
                DebugLog.log("CDL.Camera2", "onDisconnected(" + device + ")");
                // The device argument is the one that disconnected. The latch is released so
                // openCamera stops waiting.
                device.close();
                cameraDevice = null;
                openLatch.countDown();
            }

            @Override
            public void onError(CameraDevice device, int error) {
                DebugLog.log("CDL.Camera2", "onError(" + device + ", error " + error + ")");
                // Released first, so openCamera's wait ends whatever the error is.
                openLatch.countDown();
                cameraDevice = null;

                String errorName = "ERROR_UNKNOWN";
                if (error == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE) {
                    errorName = "ERROR_CAMERA_IN_USE";
                } else if (error == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE) {
                    errorName = "ERROR_MAX_CAMERAS_IN_USE";
                } else if (error == CameraDevice.StateCallback.ERROR_CAMERA_DISABLED) {
                    errorName = "ERROR_CAMERA_DISABLED";
                } else if (error == CameraDevice.StateCallback.ERROR_CAMERA_DEVICE) {
                    errorName = "ERROR_CAMERA_DEVICE";
                } else if (error == CameraDevice.StateCallback.ERROR_CAMERA_SERVICE) {
                    errorName = "ERROR_CAMERA_SERVICE";
                }
                DebugLog.log("CDL.Camera2", "onError(" + errorName + ")");

                device.close();
            }

            @Override
            public void onOpened(CameraDevice device) {
                DebugLog.log("CDL.Camera2", "onOpened(" + device + ")");
                cameraDevice = device;
                openLatch.countDown();
                // A preview requested while the device was opening starts now.
                restartPreviewIfDecoding();
            }
        };

        /**
         * Runs on backgroundHandler for each new image. Any Exception or Error is logged, so the
         * camera thread keeps running.
         */
        private final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                DebugLog.logDetail("CDL.Camera2", "onImageAvailable(ImageReader)");
                try {
                    synchronized (frameLock) {
                        processImageFrame(reader);
                    }
                } catch (Exception | Error e) {
                    Log.e("CDL.Camera2", "Error in onPreviewFrame: ", e);
                }
            }
        };

        /**
         * onCaptureCompleted and onCaptureProgressed pass the AF state to onAfStateChanged; the
         * other callbacks only log.
         */
        CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                    TotalCaptureResult result) {
                DebugLog.log("CDL.Camera2", "onCaptureCompleted");
                super.onCaptureCompleted(session, request, result);
                onAfStateChanged(result);
            }

            @Override
            public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                DebugLog.log("CDL.Camera2", "onCaptureFailed");
                super.onCaptureFailed(session, request, failure);
            }

            @Override
            public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
                DebugLog.log("CDL.Camera2", "onCaptureProgressed");
                super.onCaptureProgressed(session, request, partialResult);
                onAfStateChanged(partialResult);
            }

            @Override
            public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
                DebugLog.log("CDL.Camera2", "onCaptureSequenceAborted");
                super.onCaptureSequenceAborted(session, sequenceId);
            }

            @Override
            public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
                DebugLog.log("CDL.Camera2", "onCaptureSequenceCompleted");
                super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
            }

            @Override
            public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
                DebugLog.log("CDL.Camera2", "onCaptureStarted");
                super.onCaptureStarted(session, request, timestamp, frameNumber);
            }
        };

        /**
         * Unless a trigger is already pending, sends one AF START capture followed by an IDLE
         * capture so the trigger does not repeat. With autoFocusEnabled it reschedules itself
         * every autoFocusDelayMs. Does nothing until a request builder exists and the preview is
         * started.
         */
        private Runnable autoFocusRunnable = new Runnable() {
            @Override
            public void run() {
                DebugLog.log("CDL.Camera2", "doAutoFocus.run()");

                if (captureRequestBuilder != null && previewStarted) {
                    try {
                        CaptureRequest.Builder builder = captureRequestBuilder;

                        if (!autoFocusTriggered) {
                            autoFocusTriggered = true;
                            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                            DebugLog.log("CDL.Camera2", "CONTROL_AF_TRIGGER = CONTROL_AF_TRIGGER_START");
                            captureSession.capture(builder.build(), null, backgroundHandler);

                            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                            captureSession.capture(builder.build(), null, backgroundHandler);
                        }

                        if (autoFocusEnabled) {
                            scheduleAutoFocus();
                        }
                    } catch (Exception e) {
                        Log.e("CDL.Camera2", "mCameraDevice.autoFocus(autoFocusCallback): " + e);
                    }
                }
            }
        };

        /**
         * Last AF state seen; starts at -1 so the first reported state is always handled.
         */
        int afState = -1;

        /**
         * false is used only for capability checks; true builds the view and opens the camera.
         */
        public Camera2Source(boolean initPreview) {
            if (initPreview) {
                initTextureListener();
            }
        }

        /**
         * Prefers optical stabilization when the lens lists more than one OIS mode, otherwise
         * digital video stabilization when more than one mode is listed. A missing key is caught
         * and logged.
         */
        private void setVideoStabilization(boolean enable) {
            try {
                if (enable) {
                    if (cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION).length > 1) {
                        captureRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, 0);
                        captureRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 1);
                    } else if (cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES).length > 1) {
                        captureRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 0);
                        captureRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, 1);
                    }
                } else {
                    captureRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 0);
                    captureRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, 0);
                }
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in setBestVideoStabilization(" + enable + "): " + e);
            }
        }

        // Copies the Y, U and V planes one after another, each padded to whole rows
        private byte[] copyImagePlanes(Image image) {
            // Row counts round up when a plane's size is not a multiple of its stride, but U only
            // rounds up for a remainder above 1 and V for one above 2. Example: Y at 1280 x 720
            // with stride 1280 is 921600 bytes in 720 rows, so U starts at 921600. A U plane of
            // 460799 bytes at stride 1280 is 359 rows with 1279 left over, so 360 rows, and V
            // starts at 921600 + 460800 = 1382400.
            Image.Plane[] planes = image.getPlanes();
            Image.Plane yPlane = planes[0];
            Image.Plane uPlane = planes[1];
            Image.Plane vPlane = planes[2];
            ByteBuffer yBuffer = yPlane.getBuffer();
            ByteBuffer uBuffer = uPlane.getBuffer();
            ByteBuffer vBuffer = vPlane.getBuffer();
            int ySize = yBuffer.remaining();
            int uSize = uBuffer.remaining();
            int vSize = vBuffer.remaining();
            int yStride = yPlane.getRowStride();
            int yRows = ySize / yStride;
            if (ySize % yStride > 0) {
                yRows++;
            }
            int uStride = uPlane.getRowStride();
            int uRows = uSize / uStride;
            if (uSize % uStride > 1) {
                uRows++;
            }
            int vStride = vPlane.getRowStride();
            int vRows = vSize / vStride;
            if (vSize % vStride > 2) {
                vRows++;
            }
            int uOffset = yStride * yRows;
            int vOffset = uStride * uRows + uOffset;
            byte[] bytes = new byte[vStride * vRows + vOffset];
            yBuffer.get(bytes, 0, ySize);
            uBuffer.get(bytes, uOffset, uSize);
            vBuffer.get(bytes, vOffset, vSize);
            return bytes;
        }

        /**
         * FULL hardware always counts as supporting a focus distance and LEGACY never does. Other
         * levels need a positive minimum focus distance, since 0 marks a fixed-focus lens. Any
         * exception counts as unsupported.
         */
        private boolean isFocusDistanceSupported(CameraCharacteristics characteristics) {
            try {
                int level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue();
                if (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                    return true;
                }
                if (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return false;
                }
                return getMinimumFocusDistance(characteristics) > 0.0f;
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in isFocusDistanceSupported:", e);
                DebugLog.log("CDL.Camera2", "Focus distance not supported");
                return false;
            }
        }

        /**
         * Linear search of the available AF modes; a missing list is caught and reported as
         * unsupported.
         */
        private boolean isAfModeSupported(int afMode) {
            try {
                for (int mode : cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)) {
                    if (afMode == mode) {
                        DebugLog.log("CDL.Camera2", "AF mode " + afModeName(mode) + " is supported");
                        return true;
                    }
                }
            } catch (Exception e) {
                Log.w("CDL.Camera2", "CONTROL_AF_AVAILABLE_MODES not supported");
            }
            DebugLog.log("CDL.Camera2", "AF mode " + afModeName(afMode) + " is not supported");
            return false;
        }

        private void logFocusCalibration() {
            try {
                int calibration = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION).intValue();
                DebugLog.log("CDL.Camera2", "LENS_INFO_FOCUS_DISTANCE_CALIBRATION " + calibration);
                if (calibration == CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_UNCALIBRATED) {
                    Log.w("CDL.Camera2", "Lens focus distance is uncalibrated!");
                }
            } catch (Exception e) {
                Log.w("CDL.Camera2", "LENS_INFO_FOCUS_DISTANCE_CALIBRATION not supported");
            }
        }

        private void logAfModes() {
            try {
                for (int afMode : cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)) {
                    DebugLog.log("CDL.Camera2", "AF available mode: " + afModeName(afMode));
                }
            } catch (Exception e) {
                Log.w("CDL.Camera2", "CONTROL_AF_AVAILABLE_MODES not supported");
            }
        }

        /**
         * Compares Build.MODEL with one exact model string; a match makes stopCameraPreview also
         * release the camera.
         */
        private boolean isNexus7() {
            String model = Build.MODEL;
            if (model.equals("Nexus 7")) {
                return true;
            }
            boolean isNexus5 = model.equals("Nexus 5");
            return false;
        }

        private float getMinFocusDistance() {
            return getMinimumFocusDistance(cameraCharacteristics);
        }

        private boolean isFixedFocusSupported() {
            return isFocusDistanceSupported(cameraCharacteristics);
        }

        /**
         * Closes the device and clears the published stream map, then reopens cameraClosedLatch in
         * every case, so an openCamera waiting on it goes ahead even if no device was open.
         */
        private synchronized void releaseCameraSynchronous() {
            DebugLog.log("CDL.Camera2", "releaseCameraSynchronous()");
            if (cameraDevice != null) {
                DebugLog.log("CDL.Camera2", "releaseCameraSynchronous(): mCameraDevice.close() starting");
                cameraDevice.close();
                DebugLog.log("CDL.Camera2", "releaseCameraSynchronous(): mCameraDevice.close() finished");
                cameraDevice = null;
                cameraStreamMap = null;
            }
            DebugLog.log("CDL.Camera2", "releaseCameraSynchronous: mCameraIsStopping.open()");
            cameraClosedLatch.open();
        }

        /**
         * Posting to backgroundHandler keeps the autofocus loop on the same thread as the capture
         * callbacks.
         */
        private void scheduleAutoFocus() {
            backgroundHandler.postDelayed(autoFocusRunnable, autoFocusDelayMs);
        }

        /**
         * Sets a single AF region, built from the active array's center point, a 500 x 500 size
         * and weight 1, but only when the device allows at least one AF region.
         */
        private void setCenterFocus() {
            try {
                Rect activeArray = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                Point center = new Point(activeArray.centerX(), activeArray.centerY());
                Size meteringArea = new Size(500, 500);

                if (cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF).intValue() > 0) {
                    MeteringRectangle afRectangle = new MeteringRectangle(center, meteringArea, 1);
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{afRectangle});
                }
            } catch (Exception e) {
                Log.w("CDL.Camera2", "Error in setCenterFocus: " + e);
            }
        }

        /**
         * Inverse of inchesToDiopters. Diopters are reciprocal meters and 0.0254 converts inches
         * to meters, so 3.937 diopters gives 10 inches.
         */
        private double diopterToInches(float diopters) {
            return 1.0 / diopters / 0.0254;
        }

        private void setCenterMetering() {
            try {
                Rect activeArray = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                if (activeArray == null) {
                    return;
                }
                Point center = new Point(activeArray.centerX(), activeArray.centerY());
                Size meteringArea = new Size(500, 500);

                if (cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE).intValue() > 0) {
                    MeteringRectangle aeRectangle = new MeteringRectangle(center, meteringArea, 1);
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{aeRectangle});
                }
            } catch (Exception e) {
                Log.w("CDL.Camera2", "Error in setCenterMetering(): " + e);
            }
        }

        /**
         * 10 inches is 0.254 m, which gives 3.937 diopters.
         */
        private float inchesToDiopters(double inches) {
            return (float) (1.0 / (inches * 0.0254));
        }

        /**
         * Stops the captures and closes the session, then closes the ImageReader under frameLock,
         * so it cannot close while processImageFrame is using an image.
         */
        private void stopPreviewSynchronous() {
            DebugLog.log("CDL.Camera2", "stopCameraPreviewSynchronous()");

            previewStarted = false;
            if (captureSession != null) {
                try {
                    // DeviceQuirks decides whether pending captures are aborted before the
                    // repeating request stops.
                    if (DeviceQuirks.needsAbortCaptures()) {
                        DebugLog.log("CDL.Camera2", "mCaptureSession.abortCaptures()");
                        captureSession.abortCaptures();
                    }
                    captureSession.stopRepeating();
                } catch (CameraAccessException e) {
                    Log.e("CDL.Camera2", "Error in stopCameraPreviewSynchronous():", e);
                }
                captureSession.close();
                captureSession = null;
            }

            synchronized (frameLock) {
                ImageReader reader = imageReader;
                if (reader != null) {
                    reader.close();
                    DebugLog.log("CDL.Camera2", "mImageReader.close() finished");
                    imageReader = null;
                }
            }
        }

        /**
         * A missing key returns 0, which isFocusDistanceSupported treats as fixed focus.
         */
        private float getMinimumFocusDistance(CameraCharacteristics characteristics) {
            try {
                return characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE).floatValue();
            } catch (Exception e) {
                Log.w("CDL.Camera2", "LENS_INFO_MINIMUM_FOCUS_DISTANCE not supported");
                return 0.0f;
            }
        }

        /**
         * Picks the size with the smallest sum of width and height differences; a tie keeps the
         * earlier size. For target 1280 x 720, 1280 x 960 scores 240 and 1440 x 720 scores 160, so
         * 1440 x 720 wins.
         */
        private PreviewSize findClosestPreviewSize(Size[] sizes, int targetWidth, int targetHeight) {
            DebugLog.log("CDL.Camera2", "getClosestPreviewSize(" + targetWidth + ", " + targetHeight + ")");

            if (sizes == null || sizes.length == 0) {
                return null;
            }

            double bestDiff = Double.MAX_VALUE;
            Size closestSize = null;

            for (Size size : sizes) {
                double diff = Math.abs(size.getHeight() - targetHeight) + Math.abs(size.getWidth() - targetWidth);
                if (diff < bestDiff) {
                    closestSize = size;
                    bestDiff = diff;
                }
            }

            if (closestSize == null) {
                return null;
            }

            DebugLog.logDetail("CDL.Camera2", "getClosestPreviewSize returns size " + closestSize.getWidth() + " x " + closestSize.getHeight());
            return new PreviewSize(closestSize.getWidth(), closestSize.getHeight());
        }

        /**
         * Aims for a size with targetSize's pixel area at the given height-to-width ratio,
         * inverting any ratio above 1. For example, 1920 x 1080 at ratio 0.75 gives height
         * sqrt(2073600 x 0.75) = 1247 and width 1247 / 0.75 = 1662, and then the nearest listed
         * size is chosen.
         */
        private PreviewSize findClosestAspectSize(Size[] sizes, PreviewSize targetSize, double aspectRatio) {
            DebugLog.log("CDL.Camera2", "getClosestPreviewSize(" + targetSize + ", " + aspectRatio + ")");

            if (sizes == null || sizes.length == 0 || targetSize == null) {
                return null;
            }

            if (aspectRatio > 1.0) {
                Log.e("CDL.Camera2", "getClosestPreviewSize: aspect ratio > 1!");
                aspectRatio = 1.0 / aspectRatio;
            }

            int newHeight = (int) Math.sqrt(targetSize.width * targetSize.height * aspectRatio);
            return findClosestPreviewSize(sizes, (int) (newHeight / aspectRatio), newHeight);
        }

        /**
         * Only at 90 and 270 degree display rotation: maps the view onto the buffer with swapped
         * sides, scales it to cover the view and rotates by 90 x (rotation - 2), which is -90 for
         * ROTATION_90 and 90 for ROTATION_270. Other rotations get the identity matrix.
         */
        private void configureTransform(int width, int height) {
            DebugLog.log("CDL.Camera2", "configureTransform(" + width + ", " + height + ")");

            if (textureView == null || previewSize == null) {
                return;
            }

            int rotation = Utilities.getDisplayRotation(context);
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0.0f, 0.0f, width, height);
            RectF bufferRect = new RectF(0.0f, 0.0f, previewSize.height, previewSize.width);
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();
            if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                // Takes the larger of the two ratios, so the preview covers the whole view and the
                // excess is cropped.
                float scale = Math.max(
                        (float) height / previewSize.height,
                        (float) width / previewSize.width);
                matrix.postScale(scale, scale, centerX, centerY);
                matrix.postRotate(90 * (rotation - 2), centerX, centerY);
            }
            textureView.setTransform(matrix);
        }

        /**
         * Logs AF state changes and clears autoFocusTriggered once AF settles, which allows the
         * next trigger. A repeat of the same state is ignored, except INACTIVE, which re-triggers
         * autofocus at once while AF_MODE_AUTO is set.
         */
        private void onAfStateChanged(CaptureResult result) {
            if (result.get(CaptureResult.CONTROL_AF_STATE) == null) {
                return;
            }

            int state = result.get(CaptureResult.CONTROL_AF_STATE).intValue();
            if (state == afState && state != CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                return;
            }

            afState = state;

            String description;
            if (state == CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN) {
                description = " active scan";
            } else if (state == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) {
                autoFocusTriggered = false;
                description = " focused locked";
            } else if (state == CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                autoFocusTriggered = false;
                if (captureRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE).intValue() == CaptureRequest.CONTROL_AF_MODE_AUTO) {
                    autoFocusRunnable.run();
                }
                description = " inactive";
            } else if (state == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                autoFocusTriggered = false;
                description = " not focused locked";
            } else if (state == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) {
                autoFocusTriggered = false;
                description = " passive focused";
            } else if (state == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN) {
                description = " passive scan";
            } else if (state == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED) {
                description = " passive unfocused";
            } else {
                description = " ?";
            }
            Log.d("CDL.Camera2", "afState " + state + description);
        }

        /**
         * Called under frameLock for each image. The image is closed on every path after it is
         * acquired, since the reader holds only one image and would otherwise stop delivering. A
         * frame is copied into frameBuffer and posted for decoding only while frameRequestState is
         * 1.
         */
        void processImageFrame(ImageReader reader) {
            DebugLog.logDetail("CDL.Camera2", "cameraV2 onPreviewFrame()");

            Image image;
            try {
                image = reader.acquireNextImage();
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Could not acquire image: " + e);
                return;
            }

            // Checked again after the copy, because stopDecoding may run in between.
            if (!decodingEnabled) {
                image.close();
                DebugLog.logDetail("CDL.Camera2", "onPreviewFrame dropping frame while decoding is disabled");
                return;
            }

            final int width = image.getWidth();
            final int height = image.getHeight();
            final int rowStride = image.getPlanes()[0].getRowStride();

            Log.e("CDL.Camera2", "width:" + width + ", height:" + height);

            lastFrameBytes = copyImagePlanes(image);

            if (frameBuffer == null || frameBuffer.capacity() != lastFrameBytes.length) {
                frameBuffer = ByteBuffer.allocateDirect(lastFrameBytes.length);
            }
            // The buffer is refilled only when no handed-over frame is pending, so the frame
            // waiting for decode is not changed underneath it.
            if (frameRequestState == 1) {
                frameBuffer.rewind();
                frameBuffer.put(lastFrameBytes);
                frameBuffer.rewind();
            }

            image.close();

            if (!decodingEnabled) {
                DebugLog.logDetail("CDL.Camera2", "onPreviewFrame dropping frame while decoding is disabled");
                return;
            }

            if (frameRequestState == 1) {
                // Set to 0 before posting, so later images are skipped until decodeFrame finishes.
                frameRequestState = 0;

                // Counts handed-over frames without a result. From the 20th on, every frame
                // switches to AF_MODE_AUTO and triggers autofocus until a successful decode resets
                // the count.
                if (autoFocusRefocus) {
                    if (autoFocusCount >= 20) {
                        captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                        autoFocusRunnable.run();
                        try {
                            captureSession.setRepeatingRequest(captureRequestBuilder.build(), captureCallback, backgroundHandler);
                            captureSession.capture(captureRequestBuilder.build(), captureCallback, backgroundHandler);
                        } catch (Exception e) {
                            DebugLog.logDetail("CDL.Camera2", "onPreview Frame error in Autofocus reset by count");
                        }
                    }
                    autoFocusCount++;
                }

                // The decode runs on the decode thread, leaving the camera thread free; the ROI is
                // mapped against the preview's parent view just before the frame is decoded.
                decodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logDetail("CDL.Camera2", "tranROICoordinate image size:(" + width + " x " + height + ")");
                        ((View) textureView.getParent()).getWidth();
                        ((View) textureView.getParent()).getHeight();

                        applyRoiToView((View) textureView.getParent());

                        if (!dpmLightOnDark && !dpmDarkOnLight) {
                            boolean laserChemEtch = dpmLaserChemEtch;
                        }
                        Log.e("CDL.Camera2", "selectedDPM:" + false);

                        // The stride passed is the Y row stride, which matches the row layout of
                        // the copied buffer.
                        decodeFrame(frameBuffer, width, height, rowStride);
                    }
                });
            }
        }

        /**
         * True when any camera passes isFocusDistanceSupported; a camera access error leaves the
         * answer false.
         */
        boolean hasCamera2Support() {
            if (cameraManager == null) {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            }
            try {
                CameraManager manager = cameraManager;
                if (manager != null) {
                    for (String cameraId : manager.getCameraIdList()) {
                        if (isFocusDistanceSupported(cameraManager.getCameraCharacteristics(cameraId))) {
                            return true;
                        }
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Chooses previewSize once the surface size is known: the SurfaceTexture size closest to
         * the decoder resolution's area, with the oriented surface's aspect ratio. sizeWidth and
         * sizeHeight get that size, or the decoder size if none fits, and a layout pass is
         * requested so that Camera2Preview measures against it.
         */
        void tryConfigPreviewSize() {
            if (cameraConfigs == null) {
                Log.e("CDL.Camera2", "tryConfigPreviewSize(): mCameraConfigs is null!");
                return;
            }

            if (surfaceSize != null && previewSize == null) {
                PreviewSize decoderSize = getCurrentDecoderSize();
                PreviewSize targetSize = Utilities.orientedSize(surfaceSize, cameraController);
                double aspectRatio = targetSize.height * 1.0 / targetSize.width;
                PreviewSize closest = findClosestAspectSize(cameraConfigs.getOutputSizes(SurfaceTexture.class), decoderSize, aspectRatio);
                previewSize = closest;

                if (closest != null) {
                    sizeHeight = closest.height;
                    sizeWidth = previewSize.width;
                } else {
                    sizeHeight = decoderSize.height;
                    sizeWidth = decoderSize.width;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        textureView.requestLayout();
                    }
                });
            }
        }

        /**
         * Returns {lower, upper} of the AE compensation range, or null when the key is missing or
         * reading it fails.
         */
        public int[] getExposureCompensationRange() {
            try {
                Range<Integer> range = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                if (range == null) {
                    return null;
                }
                return new int[]{range.getLower(), range.getUpper()};
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in getExposureCompensationRange(): " + e);
                return null;
            }
        }

        public float getExposureStep() {
            try {
                return cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).floatValue();
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in getExposureStep(): " + e);
                return 0.0f;
            }
        }

        /**
         * Returns the sensor exposure time range in nanoseconds as {lower, upper}, or null.
         */
        public long[] getFixedExposureTimeRange() {
            try {
                Range<Long> range = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
                if (range == null) {
                    return null;
                }
                return new long[]{range.getLower(), range.getUpper()};
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in getFixedExposureTimeRange(): " + e);
                return null;
            }
        }

        @Override
        public PreviewSize getPreviewSize() {
            return previewSize;
        }

        /**
         * Waits up to 5 s for a pending release and returns true if a device is already open.
         * Otherwise it opens the first camera with the wanted facing and waits up to 5 s for
         * onOpened. Only that first matching camera is tried; a missing permission or an access
         * error returns false.
         */
        @Override
        public boolean openCamera() {
            DebugLog.log("CDL.Camera2", "openCamera()");

            if (!cameraClosedLatch.block(5000L)) {
                Log.e("CDL.Camera2", "openCamera(): Timeout waiting for camera to close!");
            }

            if (cameraDevice != null) {
                return true;
            }

            // Opening is confirmed by a callback on the background thread, so waiting for it on
            // that thread could only time out.
            if (Thread.currentThread() == backgroundThread) {
                throw new RuntimeException("openCamera() called on background thread!");
            }

            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            cameraManager = manager;
            if (manager == null) {
                return false;
            }

            try {
                for (String cameraId : manager.getCameraIdList()) {
                    cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                    Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);

                    if (facing == null
                            || cameraFacing == CameraFacing.FrontFacing && facing.intValue() != CameraCharacteristics.LENS_FACING_FRONT
                            || cameraFacing == CameraFacing.BackFacing && facing.intValue() != CameraCharacteristics.LENS_FACING_BACK) {
                        continue;
                    }

                    int level = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue();
                    if (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                        DebugLog.log("CDL.Camera2", "INFO_SUPPORTED_HARDWARE_LEVEL is FULL");
                    } else if (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                        DebugLog.log("CDL.Camera2", "INFO_SUPPORTED_HARDWARE_LEVEL is LEGACY");
                    } else if (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED) {
                        DebugLog.log("CDL.Camera2", "INFO_SUPPORTED_HARDWARE_LEVEL is LIMITED");
                    }

                    // A new latch for each attempt, since a used CountDownLatch cannot be reset.
                    openLatch = new CountDownLatch(1);

                    if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != 0) {
                        throw new SecurityException("Requires CAMERA permission to be granted.");
                    }
                    cameraManager.openCamera(cameraId, deviceStateCallback, backgroundHandler);

                    cameraConfigs = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    cameraStreamMap = cameraConfigs;
                    // The stream map is read right after the open request, so the preview size can
                    // be chosen while the device is still opening.
                    tryConfigPreviewSize();

                    DebugLog.log("CDL.Camera2", "Waiting for camera to open...");
                    openLatch.await(5000L, TimeUnit.MILLISECONDS);
                    return cameraDevice != null;
                }
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in openCamera: " + e);
            }
            return false;
        }

        /**
         * Also removes frames already queued on the decode thread, so none of them is decoded
         * after the stop.
         */
        @Override
        public void stopDecoding() {
            DebugLog.log("CDL.Camera2", "stopDecoding()");
            frameRequestState = 0;
            decodingEnabled = false;
            if (decodeHandler != null) {
                decodeHandler.removeCallbacksAndMessages(null);
            }
        }

        public boolean hasFixedExposureRange() {
            return getFixedExposureTimeRange() != null && getFixedExposureTimeRange().length == 2;
        }

        /**
         * frameRequestState 1 lets the next image be handed over; the decode thread is created on
         * first use.
         */
        @Override
        public void startDecoding() {
            DebugLog.log("CDL.Camera2", "startDecoding()");
            decodingEnabled = true;
            frameRequestState = 1;
            if (decodeHandler == null) {
                startDecodeThread();
            }
        }

        /**
         * Fixed focus needs a usable focus distance. Auto focus accepts either continuous mode or
         * plain AF_MODE_AUTO. Any other mode is unsupported.
         */
        public boolean isFocusModeSupported(FocusMode mode) {
            if (mode == FocusMode.Focus_Fix) {
                return isFixedFocusSupported();
            }
            if (mode == FocusMode.Focus_Auto) {
                return isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                        || isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)
                        || isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_AUTO);
            }
            return false;
        }

        @Override
        public View getCameraPreview() {
            if (textureView == null) {
                textureView = new Camera2Preview(context);
            }
            return textureView;
        }

        /**
         * Synchronized, so two callers cannot both build a session. An early return for a missing
         * view, size or surface leaves previewRequested true, so restartPreviewIfDecoding from
         * onOpened or onSurfaceTextureAvailable tries again once the missing piece is ready.
         */
        @Override
        public synchronized void startCameraPreview() {
            DebugLog.log("CDL.Camera2", "startCameraPreview()");
            previewRequested = true;

            if (!openCamera()) {
                Log.e("CDL.Camera2", "startCameraPreview(): could not open camera!");
                // Retry once before giving up
                if (!openCamera()) {
                    return;
                }
            }

            TextureView view = textureView;
            if (view == null) {
                Log.e("CDL.Camera2", "startCameraPreview(): mCameraPreview is null!");
                return;
            }

            if (previewSize == null) {
                DebugLog.log("CDL.Camera2", "startCameraPreview(): camera preview size not yet known");
                tryConfigPreviewSize();
                return;
            }

            if (view.getSurfaceTexture() == null) {
                DebugLog.log("CDL.Camera2", "startCameraPreview(): surface texture not yet created");
                return;
            }

            if (previewStarted) {
                DebugLog.log("CDL.Camera2", "startCameraPreview(): preview already started!");
                return;
            }

            // Set before the asynchronous session setup so that a repeated call returns early;
            // onConfigureFailed and the error paths set it back to false.
            previewStarted = true;

            try {
                captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                SurfaceTexture texture = textureView.getSurfaceTexture();
                DebugLog.log("CDL.Camera2", "texture.setDefaultBufferSize(" + previewSize.width + ", " + previewSize.height + ");");

                texture.setDefaultBufferSize(previewSize.width, previewSize.height);
                Surface surface = new Surface(texture);
                captureRequestBuilder.addTarget(surface);

                double aspectRatio = previewSize.height * 1.0 / previewSize.width;
                // ImageReader size: the YUV size nearest the preview's area and aspect ratio.
                // maxImages of 1 keeps at most one frame pending.
                PreviewSize imageReaderSize = findClosestAspectSize(cameraConfigs.getOutputSizes(ImageFormat.YUV_420_888), previewSize, aspectRatio);
                if (imageReaderSize == null) {
                    return;
                }

                cameraImageSize = imageReaderSize;

                imageReader = ImageReader.newInstance(imageReaderSize.width, imageReaderSize.height, ImageFormat.YUV_420_888, 1);
                imageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);
                captureRequestBuilder.addTarget(imageReader.getSurface());

                DebugLog.log("CDL.Camera2", "surfacePreviewSize(" + previewSize.width + ", " + previewSize.height + ");");
                DebugLog.log("CDL.Camera2", "imageReaderSize(" + imageReaderSize.width + ", " + imageReaderSize.height + ");");

                DebugLog.log("CDL.Camera2", "startCameraPreview(): Creating capture session");

                cameraDevice.createCaptureSession(
                        Arrays.asList(surface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {

                            @Override
                            public void onActive(CameraCaptureSession session) {
                                DebugLog.log("CDL.Camera2", "onActive(" + session + ")");
                                super.onActive(session);
                            }

                            @Override
                            public void onClosed(CameraCaptureSession session) {
                                DebugLog.log("CDL.Camera2", "onClosed(" + session + ")");
                                super.onClosed(session);
                            }

                            @Override
                            public void onConfigureFailed(CameraCaptureSession session) {
                                Log.e("CDL.Camera2", "onConfigureFailed(" + session + ")");
                                previewStarted = false;
                            }

                            @Override
                            public void onConfigured(CameraCaptureSession session) {
                                DebugLog.log("CDL.Camera2", "onConfigured(CameraCaptureSession)");
                                // The device may have closed, or the preview may have stopped,
                                // while the session was being configured; in that case the session
                                // is not used.
                                if (cameraDevice == null) {
                                    DebugLog.log("CDL.Camera2", "onConfigured(): exiting because mCameraDevice is null");
                                    return;
                                }

                                if (!previewStarted) {
                                    DebugLog.log("CDL.Camera2", "onConfigured(): exiting because preview is stopped");
                                    return;
                                }

                                captureSession = session;
                                try {
                                    float minAf = getMinFocusDistance();
                                    DebugLog.log("CDL.Camera2", "LENS_INFO_MINIMUM_FOCUS_DISTANCE " + minAf);
                                    logFocusCalibration();
                                    logAfModes();
                                    setCenterFocus();
                                    setCenterMetering();
                                    setVideoStabilization(true);

                                    FocusMode focusMode1 = focusMode;
                                    if (torchEnabled) {
                                        captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                                    } else {
                                        captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                                    }

                                    setZoom(zoomEnabled, zoomFactor);

                                    setWhiteBalance(whiteBalanceEnabled, whiteBalanceMode);

                                    Log.i("Camera Running", "Camera2");

                                    // Manual exposure starts from the stored value, or by default
                                    // from a third of the sum of the range ends, and is then
                                    // clamped to the range. For example, 100000 to 100000000 ns
                                    // gives a default of 33366666 ns.
                                    if (manualExposure) {
                                        long defaultExposure = (getFixedExposureTimeRange()[0] + getFixedExposureTimeRange()[1]) / 3L;
                                        customExposureNs = prefs.getLong("custom_exposure_val", defaultExposure);

                                        if (customExposureNs <= getFixedExposureTimeRange()[0]) {
                                            customExposureNs = getFixedExposureTimeRange()[0];
                                        } else if (customExposureNs >= getFixedExposureTimeRange()[1]) {
                                            customExposureNs = getFixedExposureTimeRange()[1];
                                        }

                                        applyFixedExposureTime();
                                    } else {
                                        // Otherwise the stored compensation is clamped to the
                                        // device range; for example, 20 with a range of -12 to 12
                                        // becomes 12.
                                        exposureCompensation = prefs.getInt("custom_exposure_comp_val", 0);

                                        if (exposureCompensation <= getExposureCompensationRange()[0]) {
                                            exposureCompensation = getExposureCompensationRange()[0];
                                        } else if (exposureCompensation >= getExposureCompensationRange()[1]) {
                                            exposureCompensation = getExposureCompensationRange()[1];
                                        }

                                        applyExposureCompensation();
                                    }

                                    // With autoFocusEnabled, AF_MODE_AUTO is set and triggered,
                                    // and the repeating request carries captureCallback so every
                                    // AF state change reaches onAfStateChanged.
                                    if (autoFocusEnabled) {
                                        captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                                        autoFocusRunnable.run();

                                        captureSession.setRepeatingRequest(captureRequestBuilder.build(), captureCallback, backgroundHandler);

                                        captureSession.capture(captureRequestBuilder.build(), captureCallback, backgroundHandler);
                                        return;
                                    }

                                    // Fixed focus turns AF off and sets the lens distance, clamped
                                    // to the lens minimum in diopters. Without focus-distance
                                    // support it falls back to auto.
                                    if (focusMode1 == FocusMode.Focus_Fix) {
                                        if (isFixedFocusSupported()) {
                                            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                                            DebugLog.log("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_OFF");
                                            float afDiopters = Math.min(inchesToDiopters(focusDistanceDiopters), minAf);
                                            double afInches = diopterToInches(afDiopters);
                                            captureRequestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, afDiopters);
                                            DebugLog.log("CDL.Camera2", "LENS_FOCUS_DISTANCE = " + afDiopters + " diopters (" + afInches + " inches)");
                                        } else {
                                            focusMode1 = FocusMode.Focus_Auto;
                                        }
                                    }
                                    if (focusMode1 == FocusMode.Focus_Auto) {
                                        if (isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                                            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                            DebugLog.log("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_PICTURE");
                                        } else if (isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                                            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                                            DebugLog.log("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_VIDEO");
                                        }
                                    }

                                    // This repeating request has no callback, so on this path AF
                                    // state is only seen from the single capture that follows.
                                    captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);

                                    captureSession.capture(captureRequestBuilder.build(), captureCallback, backgroundHandler);
                                } catch (CameraAccessException e) {
                                    Log.e("CDL.Camera2", "Error in startCameraPreview:", e);
                                    captureSession.close();
                                    captureSession = null;
                                    previewStarted = false;
                                }
                            }

                            @Override
                            public void onReady(CameraCaptureSession session) {
                                DebugLog.log("CDL.Camera2", "onReady(" + session + ")");
                                super.onReady(session);
                            }
                        }, backgroundHandler);
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in startCameraPreview:", e);
                previewStarted = false;
            }
        }

        /**
         * Stops the preview, then returns early if a release is already pending (latch closed).
         * Otherwise it closes the latch and closes the device now, or on the background thread
         * after the posted preview stop.
         */
        @Override
        public synchronized void releaseCamera(boolean synchronous) {
            DebugLog.log("CDL.Camera2", "releaseCamera(synchronous " + synchronous + ")");
            stopCameraPreview(synchronousStop);
            DebugLog.log("CDL.Camera2", "releaseCamera(): mCameraIsStopping.block(1)");
            if (!cameraClosedLatch.block(1L)) {
                Log.i("CDL.Camera2", "releaseCamera(): releaseCamera() already pending");
                return;
            }

            cameraClosedLatch.close();

            if (synchronousStop) {
                releaseCameraSynchronous();
                return;
            }

            DebugLog.log("CDL.Camera2", "releaseCamera(): runInBackground releaseCameraSynchronous()");
            postToBackground(new Runnable() {
                @Override
                public void run() {
                    releaseCameraSynchronous();
                }
            });
        }

        /**
         * Degrees to rotate the camera image for the display. Back camera: (sensor - display +
         * 360) % 360, so sensor 90 and display 0 give 90. Front camera: 360 - (sensor + display) %
         * 360, so 270 and 90 give 0 after the final % 360.
         */
        @Override
        public int getCameraOrientation() {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return 0;
            }

            int displayRotation;
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    displayRotation = 90;
                    break;
                case Surface.ROTATION_180:
                    displayRotation = 180;
                    break;
                case Surface.ROTATION_270:
                    displayRotation = 270;
                    break;
                default:
                    displayRotation = 0;
                    break;
            }

            int cameraOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue();
            DebugLog.log("CDL.Camera2", "Camera rotation " + cameraOrientation);
            DebugLog.log("CDL.Camera2", "Display rotation " + displayRotation);
            return (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING).intValue() == CameraCharacteristics.LENS_FACING_FRONT
                    ? 360 - (cameraOrientation + displayRotation) % 360
                    : cameraOrientation - displayRotation + 360) % 360;
        }

        /**
         * Only records the mode; the running session keeps its focus until the next onConfigured.
         */
        @Override
        public boolean setFocus(FocusMode newMode) {
            if (isFocusModeSupported(newMode)) {
                focusMode = newMode;
                return true;
            }
            return false;
        }

        /**
         * Clears previewRequested first so the surface and device callbacks do not restart the
         * preview, and stops decoding before the session is torn down.
         */
        @Override
        public synchronized void stopCameraPreview(boolean synchronous) {
            DebugLog.log("CDL.Camera2", "stopCameraPreview(synchronous " + synchronous + ")");
            previewRequested = false;
            if (!previewStarted) {
                DebugLog.log("CDL.Camera2", "stopCameraPreview: mPreviewStarted is false, returning");
                return;
            }

            previewStarted = false;
            stopDecoding();

            if (synchronous) {
                stopPreviewSynchronous();
                return;
            }

            DebugLog.log("CDL.Camera2", "stopCameraPreview: runInBackground stopCameraPreviewSynchronous");
            postToBackground(new Runnable() {
                @Override
                public void run() {
                    stopPreviewSynchronous();
                }
            });

            if (isNexus7()) {
                releaseCamera(synchronous);
            }
        }

        /**
         * Maps the CaptureRequest constant names to their values.
         */
        int awbModeValue(String value) {
            if (value.equals("CONTROL_AWB_MODE_OFF")) {
                return CaptureRequest.CONTROL_AWB_MODE_OFF;
            }
            if (value.equals("CONTROL_AWB_MODE_AUTO")) {
                return CaptureRequest.CONTROL_AWB_MODE_AUTO;
            }
            if (value.equals("CONTROL_AWB_MODE_INCANDESCENT")) {
                return CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT;
            }
            if (value.equals("CONTROL_AWB_MODE_FLUORESCENT")) {
                return CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT;
            }
            if (value.equals("CONTROL_AWB_MODE_WARM_FLUORESCENT")) {
                return CaptureRequest.CONTROL_AWB_MODE_WARM_FLUORESCENT;
            }
            if (value.equals("CONTROL_AWB_MODE_DAYLIGHT")) {
                return CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT;
            }
            if (value.equals("CONTROL_AWB_MODE_CLOUDY_DAYLIGHT")) {
                return CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT;
            }
            if (value.equals("CONTROL_AWB_MODE_TWILIGHT")) {
                return CaptureRequest.CONTROL_AWB_MODE_TWILIGHT;
            }
            if (value.equals("CONTROL_AWB_MODE_SHADE")) {
                return CaptureRequest.CONTROL_AWB_MODE_SHADE;
            }
            return CaptureRequest.CONTROL_AWB_MODE_AUTO;
        }

        /**
         * Disabling only clears the flag and keeps the current crop. Enabling crops a centered
         * region of the active array divided by zoomLevel: a 4000 x 3000 array at 2.0 gives 2000 x
         * 1500 at (1000, 750), and 1.0 keeps the whole array.
         */
        public void setZoom(boolean enable, float zoomLevel) {
            if (!enable) {
                zoomEnabled = enable;
                return;
            }
            try {
                zoomEnabled = true;
                zoomFactor = zoomLevel;
                Rect activeArray = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                if (activeArray == null) {
                    return;
                }
                int right = activeArray.right;
                int cropWidth = (int) (right / zoomLevel);
                int bottom = activeArray.bottom;
                int cropHeight = (int) (bottom / zoomLevel);
                int cropLeft = (right - cropWidth) / 2;
                int cropTop = (bottom - cropHeight) / 2;
                Rect cropRect = new Rect(cropLeft, cropTop, cropWidth + cropLeft, cropHeight + cropTop);

                captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRect);
                // Before a session exists, the exception is caught and the crop is applied during
                // the next session setup.
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in setting Camera Zoom: " + e);
            }
        }

        String afModeName(int afMode) {
            if (afMode == CaptureRequest.CONTROL_AF_MODE_OFF) return "CONTROL_AF_MODE_OFF";
            if (afMode == CaptureRequest.CONTROL_AF_MODE_AUTO) return "CONTROL_AF_MODE_AUTO";
            if (afMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE) return "CONTROL_AF_MODE_CONTINUOUS_PICTURE";
            if (afMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) return "CONTROL_AF_MODE_CONTINUOUS_VIDEO";
            if (afMode == CaptureRequest.CONTROL_AF_MODE_EDOF) return "CONTROL_AF_MODE_EDOF";
            if (afMode == CaptureRequest.CONTROL_AF_MODE_MACRO) return "CONTROL_AF_MODE_MACRO";
            return "UNKNOWN";
        }

        /**
         * Does nothing when the device range is 0..0 or the step is not positive; otherwise turns
         * AE on with exposureCompensation.
         */
        public void applyExposureCompensation() {
            try {
                int minValue = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getLower();
                int maxValue = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getUpper();
                float step = getExposureStep();

                if (maxValue == 0 && minValue == 0 || step <= 0.0f) {
                    return;
                }
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensation);
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in setExposureCompensation(): " + e);
            }
        }

        /**
         * Turns AE off and sets the sensor exposure time to customExposureNs, but only if the
         * device reports an exposure range.
         */
        public void applyFixedExposureTime() {
            try {
                if (!hasFixedExposureRange()) {
                    return;
                }

                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                captureRequestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, customExposureNs);
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in setFixedExposureTime(): " + e);
            }
        }

        /**
         * The mode is stored even if applying it fails, so the next session setup tries it again.
         */
        public void setWhiteBalance(boolean enable, String value) {
            try {
                if (!enable) {
                    whiteBalanceEnabled = false;
                    return;
                }
                whiteBalanceEnabled = true;
                whiteBalanceMode = value;
                captureRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, awbModeValue(value));
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
                if (autoFocusEnabled) {
                    scheduleAutoFocus();
                }
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in setting the White Balance: " + e);
            }
        }

        /**
         * Creates the preview view, links its surface events to size selection, transform and
         * preview restart, then opens the camera. The constructor calls it, so the camera opens as
         * soon as the reader is created.
         */
        void initTextureListener() {
            getCameraPreview();

            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    Log.e("CDL.Camera2", "onSurfaceTextureAvailable " + width + " x " + height);
                    surfaceSize = new PreviewSize(width, height);
                    tryConfigPreviewSize();
                    configureTransform(width, height);
                    restartPreviewIfDecoding();
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    Log.e("CDL.Camera2", "onSurfaceTextureDestroyed");
                    // Clearing both sizes makes the next onSurfaceTextureAvailable choose them
                    // again.
                    surfaceSize = previewSize = null;
                    stopCameraPreview(synchronousStop);
                    return false;
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                    Log.e("CDL.Camera2", "onSurfaceTextureSizeChanged " + width + " x " + height);
                    configureTransform(width, height);
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });

            openCamera();
        }

        /**
         * TextureView that measures itself to keep the preview's aspect ratio. It fills the
         * parent, crops the excess by centering with a translation, and passes the visible image
         * area to setDefaultRoi.
         */
        public class Camera2Preview extends TextureView {
            private Camera2Preview(Context context) {
                super(context);
                DebugLog.log("CDL.CameraPreview", "CameraPreview(Context)");
            }

            @SuppressLint("DrawAllocation")
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                DebugLog.log("CDL.CameraPreview", "onMeasure()");
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int originalWidth = getMeasuredWidth();
                int originalHeight = getMeasuredHeight();
                DebugLog.log("CDL.CameraPreview", "onMeasure(): super-measured size: " + originalWidth + " x " + originalHeight);

                PreviewSize imageSize = Utilities.orientedSize(Camera2Source.this.previewSize, cameraController);

                if (imageSize != null) {
                    int imageWidth = imageSize.width;
                    int imageHeight = imageSize.height;
                    DebugLog.log("CDL.CameraPreview", "onMeasure(): camera image size: " + imageWidth + " x " + imageHeight);
                    int newWidth, newHeight;
                    // Example: a 1080 x 2160 view with an oriented 720 x 1280 image. Since 1080 x
                    // 1280 < 2160 x 720, the width grows to 2160 x 720 / 1280 = 1215, and dx =
                    // (1080 - 1215) / 2 = -67.5.
                    if (originalWidth * imageHeight < originalHeight * imageWidth) {
                        newWidth = originalHeight * imageWidth / imageHeight;
                        newHeight = originalHeight;
                    } else {
                        newHeight = originalWidth * imageHeight / imageWidth;
                        newWidth = originalWidth;
                    }
                    setMeasuredDimension(newWidth, newHeight);
                    DebugLog.log("CDL.CameraPreview", "onMeasure: window final size: " + newWidth + " x " + newHeight);
                    final float dx = (originalWidth - newWidth) / 2.0f;
                    final float dy = (originalHeight - newHeight) / 2.0f;
                    DebugLog.log("CDL.CameraPreview", String.format(Locale.getDefault(), "onMeasure: offset %f %f", dx, dy));

                    setTranslationX(dx);
                    setTranslationY(dy);

                    // Image pixels per view pixel. In the example, 1280 / 2160 = 0.593 gives the
                    // screen rect (40, 0, 640, 1280) in image coordinates, before orientedRect
                    // maps it to the camera's orientation.
                    double imageToWindow = imageHeight * 1.0 / newHeight;
                    Rect screenRect = new Rect((int) (-dx * imageToWindow),
                            (int) (-dy * imageToWindow),
                            (int) (originalWidth * imageToWindow),
                            (int) (originalHeight * imageToWindow));
                    Rect imageRect = Utilities.orientedRect(screenRect, cameraController);

                    setDefaultRoi(
                            imageRect.left,
                            imageRect.top,
                            imageRect.right,
                            imageRect.bottom);
                }
            }
        }
    }

    /**
     * Camera1 source. It opens the first matching camera on the background thread, shows the
     * preview on a SurfaceView and receives NV21 frames through onPreviewFrame, copying their luma
     * bytes for the decode thread. Opening, stopping, releasing and frame handling all take
     * cameraLock.
     */
    private class Camera1Source implements CameraController, Camera.PreviewCallback {
        private Camera camera;
        private Camera1Preview previewView;
        private int cameraId;
        private List<String> flashModes;
        private byte[] previewBytes;
        /**
         * Direct buffer handed to decodeFrame, holding only the width x height luma bytes.
         */
        private ByteBuffer frameBuffer;
        // Synchronize on this object before accessing the camera
        private final Object cameraLock = new Object();
        /**
         * Focus modes supported by the opened camera; setFocus reads it.
         */
        private List<String> focusModes = null;
        /**
         * True between autoFocus and its callback, so stopCameraPreview knows whether to cancel.
         */
        private boolean autoFocusActive = false;

        /**
         * Forms a loop with autoFocusCallback: each finished focus posts the next start after
         * autoFocusDelayMs, for as long as autoFocusEnabled stays true.
         */
        private Runnable autoFocusTask = new Runnable() {
            @Override
            public void run() {
                DebugLog.log("CDL.Camera1", "doAutoFocus.run()");
                startAutoFocus();
            }
        };

        Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                autoFocusActive = false;
                DebugLog.log("CDL.Camera1", "onAutoFocus(success " + success + ")");
                if (autoFocusEnabled) {
                    postToBackgroundDelayed(autoFocusTask, autoFocusDelayMs);
                }
            }
        };

        /**
         * Camera.Area coordinates span -1000 to 1000, so this 500 x 500 rectangle covers the
         * central quarter of each side, with weight 1. It is set only if the camera accepts focus
         * areas.
         */
        private void applyCenterFocus() {
            ArrayList<Camera.Area> focusAreas = new ArrayList<>();
            Rect rect = new Rect(-250, -250, 250, 250);
            focusAreas.add(new Camera.Area(rect, 1));

            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.getMaxNumFocusAreas() > 0) {
                    parameters.setFocusAreas(focusAreas);
                }
                camera.setParameters(parameters);
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in setCenterFocus(): " + e);
            }
        }

        private void applyCenterMetering() {
            ArrayList<Camera.Area> meteringAreas = new ArrayList<>();
            Rect rect = new Rect(-250, -250, 250, 250);
            meteringAreas.add(new Camera.Area(rect, 1));

            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    parameters.setMeteringAreas(meteringAreas);
                }
                camera.setParameters(parameters);
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in setCenterMetering(): " + e);
            }
        }

        /**
         * Sets vendor parameter strings only when the camera lists the matching values: phase AF
         * on, spot metering and denoise off. It then turns video stabilization off, OIS on unless
         * DeviceQuirks reports a conflict, and ZSL on.
         */
        private void applyGalaxyParameters() {
            try {
                Camera.Parameters parameters = camera.getParameters();

                if (parameters.get("phase-af-values") != null && !parameters.get("phase-af").equals("on")) {
                    parameters.set("phase-af", "on");
                }

                boolean meteringAvailable = parameters.get("metering-values") != null && !parameters.get("metering-values").isEmpty();
                boolean autoExposureAvailable = parameters.get("auto-exposure-values") != null && !parameters.get("auto-exposure-values").isEmpty();
                if ((meteringAvailable || autoExposureAvailable) && !parameters.get("metering").equals("spot")) {
                    parameters.set("metering", "spot");
                }

                if (parameters.get("denoise-values") != null && !parameters.get("denoise-values").isEmpty()
                        && !parameters.get("denoise").equals("denoise-off")) {
                    parameters.set("denoise", "denoise-off");
                }

                boolean enableOis = !DeviceQuirks.isEisConflictDevice();
                setStabilization(false);
                setOpticalStabilization(enableOis);
                setZslMode(true);
                camera.setParameters(parameters);
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in setGalaxyParameters(): " + e);
            }
        }

        /**
         * Acts only in the auto focus mode with the preview started; the continuous modes focus on
         * their own.
         */
        private void startAutoFocus() {
            DebugLog.log("CDL.Camera1", "startAutoFocus() mCamera=" + camera
                    + " mFocusMode=" + String.valueOf(focusMode) + " mPreviewStarted=" + previewStarted);

            if (camera != null && "auto".equals(getFocusModeName()) && previewStarted) {
                try {
                    DebugLog.log("CDL.Camera1", "mCamera.autoFocus(autoFocusCallback)");
                    camera.autoFocus(autoFocusCallback);
                    autoFocusActive = true;
                } catch (Exception e) {
                    Log.e("CDL.Camera1", "mCamera.autoFocus(autoFocusCallback): " + e);
                }
            } else {
                DebugLog.log("CDL.Camera1", "Skipping mCamera.autoFocus(autoFocusCallback)");
            }
        }

        /**
         * Runs under cameraLock, so a frame callback cannot use the camera while it stops. The
         * preview callback is detached here only on devices where startCameraPreview attached it;
         * on the others it stays until release.
         */
        private void stopPreviewSynchronous() {
            DebugLog.log("CDL.Camera1", "stopCameraPreviewSynchronous()");

            try {
                synchronized (cameraLock) {
                    if (camera == null) {
                        Log.e("CDL.Camera1", "stopCameraPreviewSynchronous(): mCamera is null!");
                        return;
                    }
                    if (!DeviceQuirks.usesPreviewCallback()) {
                        DebugLog.log("CDL.Camera1", "mCamera.setPreviewCallback(null)");
                        camera.setPreviewCallback(null);
                    }
                    DebugLog.log("CDL.Camera1", "mCamera.stopPreview()");
                    camera.stopPreview();
                    autoFocusActive = false;
                }
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in stopCameraPreviewSynchronous():", e);
            }
        }

        /**
         * Sized for luma only: NV21 stores width x height Y bytes first, so 1280 x 720 needs
         * 921600 bytes. Reallocated only when the size changes.
         */
        private void allocateFrameBuffers(int width, int height) {
            int pixelCount = width * height;
            long t1 = System.currentTimeMillis();
            if (previewBytes == null || previewBytes.length != pixelCount) {
                previewBytes = new byte[pixelCount];
                frameBuffer = ByteBuffer.allocateDirect(pixelCount);
            }
            DebugLog.logDetail("CDL.Camera1", "Allocation time " + (System.currentTimeMillis() - t1) + " ms");
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        private void setStabilization(boolean enable) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.isVideoStabilizationSupported()) {
                    parameters.setVideoStabilization(enable);
                }
                camera.setParameters(parameters);
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in setEIS(" + enable + "): " + e);
            }
        }

        /**
         * A missing ois-supported key throws inside the try and is only logged.
         */
        private void setOpticalStabilization(boolean enable) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.get("ois-supported").equals("true")) {
                    if (enable) {
                        parameters.set("ois", "still");
                    } else {
                        parameters.set("ois", 0);
                    }
                }
                camera.setParameters(parameters);
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in setOIS(" + enable + "): " + e);
            }
        }

        /**
         * Returns false for a few exact model strings, one of them only up to API 21, and true for
         * every other device. True makes stopCameraPreview also release the camera.
         */
        private boolean needsPreviewStopWorkaround() {
            String model = Build.MODEL;
            if (model.equals("Nexus 5") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                return true;
            }
            if (model.equals("Nexus 5") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }
            if (model.equals("SAMSUNG-SM-G900A")) {
                return false;
            }
            if (model.equals("SAMSUNG-SM-G920A")) {
                return false;
            }
            model.equals("HP Pro Slate 8");
            return true;
        }

        /**
         * Applies the mode under cameraLock and then calls startAutoFocus, which acts only for
         * auto. Returns false if the camera is null or rejects the mode.
         */
        private boolean setFocusModeByName(String mode) {
            try {
                synchronized (cameraLock) {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFocusMode(mode);
                    camera.setParameters(parameters);
                    startAutoFocus();
                    return true;
                }
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in setFocusMode(" + mode + "): " + e);
                return false;
            }
        }

        private String getFocusModeName() {
            try {
                return camera.getParameters().getFocusMode();
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Writes zsl only when the camera lists zsl-values.
         */
        private void setZslMode(boolean enable) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.get("zsl-values") != null) {
                    parameters.set("zsl", enable ? "on" : "off");
                }
                camera.setParameters(parameters);
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in setZSL(" + enable + "): " + e);
            }
        }

        /**
         * This must run on the background thread or be called from it. It walks the cameras and
         * stops at the first one whose facing matches and opens. A failure on one id is logged and
         * the next is tried.
         */
        private boolean openCameraSynchronous() {
            DebugLog.log("CDL.Camera1", "openCameraSynchronous()");
            synchronized (cameraLock) {
                int numCameras = Camera.getNumberOfCameras();
                boolean success = false;
                for (int id = 0; id < numCameras && camera == null; id++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(id, info);
                    // Accepts a camera unless it faces back while front was asked for, or faces
                    // front while back was asked for; cameras with any other facing are accepted
                    // either way.
                    if ((info.facing != Camera.CameraInfo.CAMERA_FACING_BACK || cameraFacing == CameraFacing.BackFacing)
                            && (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT || cameraFacing == CameraFacing.FrontFacing)) {
                        DebugLog.log("CDL.Camera1", "mCamera = Camera.open(" + id + ")");
                        try {
                            if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != 0) {
                                throw new SecurityException("Requires CAMERA permission to be granted.");
                            }
                            Camera opened = Camera.open(id);
                            camera = opened;
                            // Camera.open returning null ends the search at once.
                            if (opened == null) {
                                Log.e("CDL.Camera1", "Could not open camera!");
                                return false;
                            }

                            cameraId = id;
                            // Published for findSupportedSize, which lists this camera's preview
                            // sizes.
                            legacyCamera = opened;

                            Camera.Parameters parameters = camera.getParameters();
                            flashModes = parameters.getSupportedFlashModes();
                            focusModes = parameters.getSupportedFocusModes();

                            if (DeviceQuirks.usesPreviewCallback()) {
                                DebugLog.log("CDL.Camera1", "mCamera.setPreviewCallback(this)");
                                camera.setPreviewCallback(this);
                            }

                            // Applies the preview size for decoderResolution now that a camera
                            // exists.
                            setDecoderResolution(decoderResolution);

                            // Layout runs on the main thread, so the preview view re-measures
                            // against the new preview size.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DebugLog.log("CDL.Camera1", "getCameraPreview().requestLayout();");
                                    getCameraPreview().requestLayout();
                                }
                            });

                            applyCenterFocus();
                            applyCenterMetering();

                            if (DeviceQuirks.hasGalaxyQuirk()) {
                                applyGalaxyParameters();
                            } else {
                                setStabilization(true);
                            }
                        } catch (Exception e) {
                            Log.e("CDL.Camera1", "Camera.open(): " + e);
                        }
                    }
                }
                if (camera != null) {
                    success = true;
                }
                return success;
            }
        }

        /**
         * Returns {min, max} exposure compensation, or null if the camera is missing or reading
         * fails.
         */
        public int[] getExposureRange() {
            try {
                Camera.Parameters parameters = camera.getParameters();
                int max = parameters.getMaxExposureCompensation();
                return new int[]{parameters.getMinExposureCompensation(), max};
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in getExposureCompensationRange(): " + e);
                return null;
            }
        }

        /**
         * zoomLevel is used as a Camera1 zoom index truncated to int, so 2.7 sets index 2. Values
         * outside 0..getMaxZoom are stored in zoomFactor but not applied.
         */
        public void setZoom(boolean enable, float zoomLevel) {
            if (!enable) {
                zoomEnabled = false;
                return;
            }
            try {
                zoomEnabled = true;
                Camera.Parameters parameters = camera.getParameters();
                int intZoomLevel = (int) zoomLevel;
                zoomFactor = zoomLevel;
                if (zoomLevel <= parameters.getMaxZoom() && zoomLevel >= 0.0f) {
                    parameters.setZoom(intZoomLevel);
                    camera.setParameters(parameters);
                }
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in setting Camera Zoom: " + e);
            }
        }

        /**
         * Stores the resolution even without a camera, so openCameraSynchronous can apply it
         * later. Otherwise it picks the closest camera size, publishes it as sizeWidth, sizeHeight
         * and cameraImageSize, and sets it as the preview size. The picture size is set in its own
         * try, so a refusal there keeps the preview size.
         */
        public void setDecoderResolution(DecoderResolution resolution) {
            DebugLog.log("CDL.Camera1", "setDecoderResolution(" + resolution + ")");
            decoderResolution = resolution;

            if (camera == null) {
                return;
            }

            try {
                PreviewSize sizePreview = Utilities.resolutionToSize(resolution);
                PreviewSize sizeClosest = Utilities.findBestCameraSize(camera, sizePreview.width, sizePreview.height);
                if (sizeClosest == null) {
                    DebugLog.log("CDL.Camera1", "Could not retreive best size in setDecoderResolution");
                    // Without a match, the sizes fall back to the requested resolution and the
                    // camera keeps its current preview size.
                    sizeHeight = sizePreview.height;
                    sizeWidth = sizePreview.width;
                    return;
                }

                sizeWidth = sizeClosest.width;
                sizeHeight = sizeClosest.height;

                // Apply the preview size
                Camera.Parameters parameters = camera.getParameters();
                DebugLog.log("CDL.Camera1", "p.setPreviewSize(" + sizeClosest.width + ", " + sizeClosest.height + ")");
                parameters.setPreviewSize(sizeClosest.width, sizeClosest.height);
                cameraImageSize = sizeClosest;
                camera.setParameters(parameters);

                // Match the picture size to the preview size
                try {
                    parameters.setPictureSize(sizeClosest.width, sizeClosest.height);
                    camera.setParameters(parameters);
                } catch (Exception e) {
                    Log.e("CDL.Camera1", "Could not set picture size to match preview size: " + e);
                }
            } catch (Exception e) {
                Log.e("CDL.Camera1", "setDecoderResolution(" + resolution + "):" + e);
            }
        }

        public void applyExposureCompensation() {
            try {
                Camera.Parameters parameters = camera.getParameters();
                int minValue = parameters.getMinExposureCompensation();
                int maxValue = parameters.getMaxExposureCompensation();
                float step = parameters.getExposureCompensationStep();

                if (maxValue == 0 && minValue == 0 || step <= 0.0f) {
                    return;
                }
                parameters.setExposureCompensation(exposureCompensation);
                camera.setParameters(parameters);
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in setExposureCompensation(): " + e);
            }
        }

        /**
         * Works on a local copy of camera; failures, such as a camera without a torch, are logged.
         */
        public void setTorch(boolean turnOn) {
            DebugLog.log("CDL.Camera1", "setTorch(" + turnOn + ")");

            Camera current = camera;
            if (current == null) {
                return;
            }

            try {
                Camera.Parameters parameters = current.getParameters();

                if (turnOn) {
                    DebugLog.logDetail("CDL.Camera1", "parameters.setFlashMode(FLASH_MODE_TORCH)");
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    DebugLog.logDetail("CDL.Camera1", "parameters.setFlashMode(FLASH_MODE_OFF)");
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }

                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                Log.e("CDL.Camera1", "Could not set flash mode to " + turnOn + ":" + e);
            }
        }

        /**
         * The string goes to Camera.Parameters unchanged. If the camera rejects the mode, the
         * error is logged and the stored state is left as it was.
         */
        public void setWhiteBalance(boolean enable, String value) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters != null) {
                    if (enable) {
                        parameters.setWhiteBalance(value);
                        camera.setParameters(parameters);
                        whiteBalanceEnabled = true;
                        whiteBalanceMode = value;
                    } else {
                        whiteBalanceEnabled = false;
                    }
                }
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Could not set White Balance mode to " + value + ":" + e);
            }
        }

        /**
         * Opens the camera if needed, which can block for up to 5 s, then returns its current
         * preview size or null. Camera1Preview.onMeasure calls it on the main thread.
         */
        @Override
        public PreviewSize getPreviewSize() {
            if (!openCamera()) {
                return null;
            }

            try {
                Camera.Size size = camera.getParameters().getPreviewSize();
                return new PreviewSize(size.width, size.height);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Waits up to 5 s for a pending release, then opens on the background thread and waits up
         * to 5 s more. When already on that thread it opens directly, since posting and waiting
         * would block the very thread the open task needs.
         */
        @Override
        public synchronized boolean openCamera() {
            DebugLog.log("CDL.Camera1", "openCamera()");
            if (!cameraClosedLatch.block(5000L)) {
                Log.e("CDL.Camera1", "openCamera(): Timeout waiting for camera to close!");
            }
            if (camera != null) {
                return true;
            }
            if (Thread.currentThread() == backgroundThread) {
                Log.w("CDL.Camera1", "openCamera() called on background thread!");
                return openCameraSynchronous();
            }
            final CountDownLatch latch = new CountDownLatch(1);
            final boolean[] status = new boolean[1];
            postToBackground(new Runnable() {
                @Override
                public void run() {
                    status[0] = openCameraSynchronous();
                    latch.countDown();
                }
            });
            DebugLog.log("CDL.Camera1", "Waiting for camera to open...");
            try {
                latch.await(5000L, TimeUnit.MILLISECONDS);
                // After a timeout status[0] is still false, so the call reports failure even if
                // the open completes later.
                return status[0] && camera != null;
            } catch (InterruptedException e) {
                Log.e("CDL.Camera1", "Timeout waiting for camera to open");
                return false;
            }
        }

        @Override
        public void stopDecoding() {
            frameRequestState = 0;
            decodingEnabled = false;
            if (decodeHandler != null) {
                decodeHandler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public void startDecoding() {
            decodingEnabled = true;
            frameRequestState = 1;
            if (decodeHandler == null) {
                startDecodeThread();
            }
        }

        @Override
        public View getCameraPreview() {
            if (previewView == null) {
                previewView = new Camera1Preview(context);
            }
            return previewView;
        }

        /**
         * Opens the camera, attaches the surface if there is one, and sets orientation and zoom.
         * The preview starts, and previewStarted turns true, only once the surface exists; until
         * then Camera1Preview.surfaceCreated restarts it through restartPreviewIfDecoding.
         */
        @Override
        public void startCameraPreview() {
            DebugLog.log("CDL.Camera1", "startCameraPreview()");
            previewRequested = true;

            if (previewStarted) {
                DebugLog.log("CDL.Camera1", "startCameraPreview() preview already started");
                return;
            }

            try {
                if (!openCamera()) {
                    return;
                }

                synchronized (cameraLock) {
                    DebugLog.log("CDL.Camera1", "mHolder " + surfaceHolder);
                    DebugLog.log("CDL.Camera1", "mSurfaceCreated " + surfaceCreated);

                    if (surfaceHolder != null && surfaceCreated) {
                        DebugLog.log("CDL.Camera1", "mCamera.setPreviewDisplay(mHolder)");
                        camera.setPreviewDisplay(surfaceHolder);
                    }

                    int orientation = getCameraOrientation();
                    DebugLog.log("CDL.Camera1", "mCamera.setDisplayOrientation(" + orientation + ")");
                    camera.setDisplayOrientation(orientation);
                    Log.i("Camera Running", "Camera1");

                    setZoom(zoomEnabled, zoomFactor);

                    // Stored torch, focus, white balance and exposure settings are reapplied to
                    // each new preview. Exposure compensation is clamped to the device range, so
                    // -5 with a range of -3 to 3 becomes -3.
                    if (surfaceCreated) {
                        DebugLog.log("CDL.Camera1", "mCamera.startPreview()");
                        camera.startPreview();
                        previewStarted = true;

                        setTorch(torchEnabled);
                        setFocus(focusMode);
                        setWhiteBalance(whiteBalanceEnabled, whiteBalanceMode);

                        if (!manualExposure) {
                            exposureCompensation = prefs.getInt("custom_exposure_comp_val", 0);

                            if (exposureCompensation >= getExposureRange()[1]) {
                                exposureCompensation = getExposureRange()[1];
                            } else if (exposureCompensation <= getExposureRange()[0]) {
                                exposureCompensation = getExposureRange()[0];
                            }

                            applyExposureCompensation();
                        }
                    }

                    // Devices not flagged by usesPreviewCallback get the frame callback here, at
                    // every preview start; flagged devices got it once, when the camera opened.
                    if (!DeviceQuirks.usesPreviewCallback()) {
                        DebugLog.log("CDL.Camera1", "mCamera.setPreviewCallback(this)");
                        camera.setPreviewCallback(this);
                    }
                }
            } catch (Exception e) {
                Log.e("CDL.Camera1", "startCameraPreview: " + e);
            }
        }

        /**
         * With no camera, it only reopens the latch so openCamera waiters go ahead. A closed latch
         * means a release is already pending, and the call returns. Otherwise it releases now or
         * posts the release to the background thread.
         */
        @Override
        public void releaseCamera(boolean synchronous) {
            DebugLog.log("CDL.Camera1", "releaseCamera(synchronous " + synchronous + ")");

            if (camera == null) {
                DebugLog.log("CDL.Camera1", "releaseCamera(): camera already closed");
                cameraClosedLatch.open();
                return;
            }

            if (!cameraClosedLatch.block(1L)) {
                DebugLog.log("CDL.Camera1", "releaseCamera(): releaseCamera() already pending");
                return;
            }

            cameraClosedLatch.close();

            if (synchronous) {
                releaseCameraSynchronous();
            } else {
                postToBackground(new Runnable() {
                    @Override
                    public void run() {
                        releaseCameraSynchronous();
                    }
                });
            }
        }

        @Override
        public int getCameraOrientation() {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return 0;
            }

            int displayRotation;
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    displayRotation = 90;
                    break;
                case Surface.ROTATION_180:
                    displayRotation = 180;
                    break;
                case Surface.ROTATION_270:
                    displayRotation = 270;
                    break;
                default:
                    displayRotation = 0;
                    break;
            }

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            DebugLog.log("CDL.Camera1", "Camera rotation " + info.orientation);
            DebugLog.log("CDL.Camera1", "Display rotation " + displayRotation);
            int facing = info.facing;
            int orientation = info.orientation;
            return (facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? 360 - (orientation + displayRotation) % 360
                    : orientation - displayRotation + 360) % 360;
        }

        /**
         * Opens the camera if needed. With autoFocusEnabled, the camera goes to auto mode whatever
         * mode was asked for. Focus_Auto tries continuous picture, then continuous video. Every
         * other mode, including Focus_Fix, returns false and leaves focusMode unchanged.
         */
        @Override
        public boolean setFocus(FocusMode mode) {
            DebugLog.log("CDL.Camera1", "setFocus(" + mode + ")");

            if (!cameraController.openCamera()) {
                return false;
            }

            try {
                if (autoFocusEnabled) {
                    DebugLog.log("CDL.Camera1", "setFocusMode(FOCUS_MODE_AUTO)");
                    setFocusModeByName(Camera.Parameters.FOCUS_MODE_AUTO);
                    focusMode = mode;
                    return true;
                }

                switch (mode) {
                    case Focus_Auto:
                        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            DebugLog.log("CDL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE)");
                            if (setFocusModeByName(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                focusMode = mode;
                                return true;
                            }
                        }
                        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            DebugLog.log("CDL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_VIDEO)");
                            if (setFocusModeByName(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                focusMode = mode;
                                return true;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            } catch (Exception e) {
                Log.e("CDL.Camera1", "setFocus: " + e);
                return false;
            }
        }

        /**
         * Turns the torch off, cancels any running autofocus and stops the preview now or on the
         * background thread. previewRequested is cleared so the surface callbacks do not restart
         * it.
         */
        @Override
        public void stopCameraPreview(boolean synchronous) {
            DebugLog.log("CDL.Camera1", "stopCameraPreview(synchronous " + synchronous + ")");
            previewRequested = false;

            if (camera != null && previewStarted) {
                setTorch(false);

                previewStarted = false;

                if (autoFocusActive) {
                    camera.cancelAutoFocus();
                    DebugLog.log("CDL.Camera1", "cancelled auto focus");
                }

                try {
                    if (synchronous) {
                        stopPreviewSynchronous();
                    } else {
                        postToBackground(new Runnable() {
                            @Override
                            public void run() {
                                stopPreviewSynchronous();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("CDL.Camera1", "Error in stopCameraPreview(): " + e);
                }

                if (needsPreviewStopWorkaround()) {
                    releaseCamera(synchronous);
                }
                return;
            }

            DebugLog.log("CDL.Camera1", "stopCameraPreview(): Preview is already stopped");
        }

        /**
         * Stops the preview, then under cameraLock detaches a callback attached at open, releases
         * the camera, clears legacyCamera and reopens cameraClosedLatch. If an exception is
         * thrown, the latch stays closed and the next openCamera waits its full 5 s.
         */
        void releaseCameraSynchronous() {
            DebugLog.log("CDL.Camera1", "releaseCameraSynchronous()");

            try {
                stopPreviewSynchronous();

                synchronized (cameraLock) {
                    if (camera == null) {
                        DebugLog.log("CDL.Camera1", "releaseCamera(): camera already closed");
                        cameraClosedLatch.open();
                        return;
                    }
                    cameraClosedLatch.close();

                    if (DeviceQuirks.usesPreviewCallback()) {
                        DebugLog.log("CDL.Camera1", "mCamera.setPreviewCallback(null)");
                        camera.setPreviewCallback(null);
                    }

                    DebugLog.log("CDL.Camera1", "mCamera.release()");
                    camera.release();
                    camera = null;

                    legacyCamera = null;

                    cameraClosedLatch.open();
                }
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in releaseCameraSynchronous(): " + e);
            }
        }

        /**
         * Called under cameraLock. Copies only the luma bytes of the NV21 frame into frameBuffer
         * and posts one decode while frameRequestState is 1. The decode gets a stride equal to
         * width, because the copy has no row padding.
         */
        void processPreviewFrame(byte[] nv21) {
            DebugLog.logDetail("CDL.Camera1", "cameraV1 onPreviewFrame2()");

            if (!decodingEnabled) {
                DebugLog.logDetail("CDL.Camera1", "onPreviewFrame2 dropping frame while decoding is disabled");
                return;
            }

            long startTime = System.currentTimeMillis();

            Camera.Size size = camera.getParameters().getPreviewSize();
            final int width = size.width;
            final int height = size.height;

            allocateFrameBuffers(width, height);

            if (frameRequestState == 1) {
                frameBuffer.rewind();
                frameBuffer.put(nv21, 0, width * height);
                frameBuffer.rewind();
            }

            DebugLog.logDetail("CDL.Camera1", "NV21 to grayscale conversion time " + (System.currentTimeMillis() - startTime) + " ms");

            if (!decodingEnabled) {
                DebugLog.logDetail("CDL.Camera1", "onPreviewFrame2 dropping frame while decoding is disabled");
                return;
            }

            if (frameRequestState == 1) {
                frameRequestState = 0;

                // With autoFocusRefocus, autofocus is forced from the 20th frame without a result.
                // Otherwise autoFocusEnabled triggers it for every frame handed over.
                if (autoFocusRefocus) {
                    if (autoFocusCount >= 20) {
                        setFocusModeByName("auto");
                        autoFocusTask.run();
                    }
                    autoFocusCount++;
                } else if (autoFocusEnabled) {
                    setFocusModeByName("auto");
                    autoFocusTask.run();
                }

                decodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logDetail("CDL.Camera1", "tranROICoordinate image size:(" + width + " x " + height + ")");
                        ((View) previewView.getParent()).getWidth();
                        ((View) previewView.getParent()).getHeight();

                        applyRoiToView((View) previewView.getParent());

                        Log.e("CDL.Camera1", "selectedDPM:" + (dpmLightOnDark || dpmDarkOnLight || dpmLaserChemEtch));
                        decodeFrame(frameBuffer, width, height, width);
                    }
                });
            }
        }

        /**
         * Frames from any camera object other than the current one are dropped, as are all frames
         * while decoding is off.
         */
        @Override
        public void onPreviewFrame(byte[] nv21, Camera camera) {
            DebugLog.logDetail("CDL.Camera1", "onPreviewFrame()");
            if (camera != this.camera) {
                Log.e("CDL.Camera1", "Got preview frame for wrong camera!");
                return;
            }
            if (!decodingEnabled) {
                DebugLog.logDetail("CDL.Camera1", "onPreviewFrame(): Dropping frame while decoding is disabled");
                return;
            }
            try {
                synchronized (cameraLock) {
                    processPreviewFrame(nv21);
                }
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Error in onPreviewFrame:", e);
            }
        }

        /**
         * SurfaceView whose holder callbacks drive surfaceCreated and the preview start and stop.
         * It measures itself to keep the camera image's aspect ratio, as Camera2Preview does, but
         * sets no default ROI.
         */
        public class Camera1Preview extends SurfaceView implements SurfaceHolder.Callback {
            private Camera1Preview(Context context) {
                super(context);
                DebugLog.log("CDL.CameraPreview", "CameraPreview(Context)");

                // Install a SurfaceHolder.Callback so we get notified when the
                // underlying surface is created and destroyed.
                surfaceHolder = getHolder();
                surfaceHolder.addCallback(this);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            @SuppressLint("DrawAllocation")
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                DebugLog.log("CDL.CameraPreview", "onMeasure()");
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int originalWidth = getMeasuredWidth();
                int originalHeight = getMeasuredHeight();
                DebugLog.log("CDL.CameraPreview", "onMeasure(): super-measured size: " + originalWidth + " x " + originalHeight);
                PreviewSize imageSize = cameraController.getPreviewSize();
                if (imageSize != null) {
                    int newWidth;
                    int newHeight;
                    int imageWidth = imageSize.width;
                    int imageHeight = imageSize.height;
                    int orientation = getCameraOrientation();
                    // For example, a 1280 x 720 preview at orientation 90 is measured as 720 x
                    // 1280.
                    if (orientation == 90 || orientation == 270) {
                        // account for portrait mode where image width/height are reversed
                        int swap = imageWidth;
                        imageWidth = imageHeight;
                        imageHeight = swap;
                    }
                    DebugLog.log("CDL.CameraPreview", "onMeasure(): camera image size: " + imageWidth + " x " + imageHeight);
                    if (originalWidth * imageHeight < originalHeight * imageWidth) {
                        newWidth = originalHeight * imageWidth / imageHeight;
                        newHeight = originalHeight;
                    } else {
                        newHeight = originalWidth * imageHeight / imageWidth;
                        newWidth = originalWidth;
                    }
                    setMeasuredDimension(newWidth, newHeight);
                    DebugLog.log("CDL.CameraPreview", "onMeasure: window final size: " + newWidth + " x " + newHeight);
                    final float dx = (originalWidth - newWidth) / 2.0f;
                    final float dy = (originalHeight - newHeight) / 2.0f;
                    DebugLog.log("CDL.CameraPreview", String.format(Locale.getDefault(), "onMeasure: offset %f %f", dx, dy));
                    setTranslationX(dx);
                    setTranslationY(dy);
                }
            }

            /**
             * Reapplies the display orientation when the surface changes; with no camera, the
             * exception is caught and logged.
             */
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                DebugLog.log("CDL.CameraPreview", "surfaceChanged(" + width + ", " + height + ")");
                int rotation = getCameraOrientation();

                try {
                    camera.setDisplayOrientation(rotation);
                } catch (Exception e) {
                    Log.e("CDL.CameraPreview", "setDisplayOrientation() is called on a null Camera1 object");
                }
            }

            /**
             * Lets a preview requested before the surface existed start now.
             */
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                DebugLog.log("CDL.CameraPreview", "surfaceCreated()");
                surfaceCreated = true;
                restartPreviewIfDecoding();
            }

            /**
             * Stops the preview so the camera no longer renders into a destroyed surface.
             */
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                DebugLog.log("CDL.CameraPreview", "surfaceDestroyed");
                surfaceCreated = false;
                stopCameraPreview(synchronousStop);
            }
        }
    }
}
