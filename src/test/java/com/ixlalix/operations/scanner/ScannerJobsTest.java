/*
 * Creates the scanner view through React Native's UIManagerModule as JavaScript would, then checks
 * its layout, how props reach the configuration and scanner, the CortexScanningModule commands
 * addressed by view tag, the licence refusal, a frame decoded without a camera and how the
 * activity lifecycle reaches the reader. Reads are injected by calling onDecoded on the
 * CortexScanner. Whether decoding runs is probed by handing a frame to the BarcodeReader and
 * reading back the width the native library stored. Each test begins with the shared reader closed
 * and a fresh app start.
 */
package com.ixlalix.operations.scanner;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.codecorp.NativeLib;
import com.codecorp.symbology.SymbologySettings.Code128Settings;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.ixlalix.operations.MainActivity;
import com.ixlalix.operations.TestApp;
import com.ixlalix.operations.reactnative.nativeui.cortex.CortexScanner;
import com.ixlalix.operations.reactnative.nativeui.cortex.CortexScanningModule;
import com.ixlalix.operations.reactnative.nativeui.cortex.CortexView;
import com.ixlalix.operations.reactnative.nativeui.cortex.PickListOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.host.AppContext;
import barcode.scanner.BarcodeReader;
import barcode.scanner.DecodeCallback;
import barcode.scanner.format.BarcodeFormat;
import barcode.scanner.model.DecodeDetails;
import settings.AppConfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scanner jobs with the app started: the view JavaScript asks for through the UI manager, its
 * props, the module's commands by view tag, the licence check, a frame without camera and the host
 * lifecycle. The decoder SDK refuses the licence, so reads are handed to the scanner where the
 * decoder would report them (its DecodeCallback).
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerJobsTest {

    /**
     * The view is created under this tag, commands address it by it, and emitted events report it
     * as target=7.
     */
    private static final int TAG = 7;
    /**
     * Toast text shown when the licence check fails.
     */
    private static final String INVALID = "BarcodeScanning License invalid. Please contact your system administrator.";

    private ActivityController<MainActivity> app;
    private UIManagerModule uiManager;
    /**
     * Every command callback appends here, so one list records the order of all answers.
     */
    private final List<String> answers = new ArrayList<>();
    private final Callback ok = args -> answers.add("ok");
    private final Callback error = args -> answers.add("error " + args[0]);

    @Before
    public void startApp() throws Exception {
        // The reader is a static shared object that a former test in the same sandbox may have
        // left open. Closing it first gives each test its own reader.
        Field shared = BarcodeReader.class.getDeclaredField("sharedInstance");
        shared.setAccessible(true);
        if (shared.get(null) != null) {
            ((BarcodeReader) shared.get(null)).closeSharedObject();
        }
        app = TestApp.start(null);
        // This must come after the start, because TestApp.start replaces the AppContext and with
        // it the React context.
        uiManager = TestApp.reactContext().getNativeModule(UIManagerModule.class);
    }

    @Test
    public void theViewComesWithPreviewButtonsMessageAndPickListAndAsksForTheCamera() throws Exception {
        CortexView view = createScanner(props("hintText", "Aim at the code"));
        assertEquals(TAG, view.getId());
        ViewGroup root = (ViewGroup) view.getChildAt(0);
        assertSame(view.getCortexScanner().getPreviewView(), root.getChildAt(0));
        // The accept text labels two buttons, hence the repeated OK; the next test shows TAKE
        // twice.
        assertEquals("[SCAN, RE-SCAN, OK, OK]", buttonTexts(root).toString());
        assertEquals(View.VISIBLE, find(root, PickListOverlay.class).getVisibility());
        TextView message = find(root, TextView.class);
        assertEquals("Aim at the code", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        // Creating the view asks for the camera with request code 41.
        ShadowActivity.PermissionsRequest request = shadowOf(app.get()).getLastRequestedPermission();
        assertEquals(41, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
    }

    @Test
    public void propsReachTheConfigurationAndTheScanner() throws Exception {
        CortexView view = createScanner(props("enabledBarcodes", new String[]{"code128"}, "continuousScan", true,
                "continuousScanInterval", 0, "sameSymbolTimeout", 60000, "beepNativeEnabled", false,
                "beepSuccessEnabled", true, "manualScanningButtonText", "HOLD", "rescanBarcodeButtonText", "AGAIN",
                "acceptBarcodeButtonText", "TAKE", "hintText", "Aim", "regionOfInterest", new int[]{100, 50, 200, 300}));
        // The enabledBarcodes prop is written to the symbology settings, which are read here
        // through a new settings object.
        assertTrue(new Code128Settings().isEnabled(view.getContext()));
        assertEquals("[HOLD, AGAIN, TAKE, TAKE]", buttonTexts(view).toString());
        assertEquals("Aim", find(view, TextView.class).getText().toString());

        // Continuous scan with a same-symbol timeout: a repeat within it is dropped; the app beeps.
        CortexScanner scanner = view.getCortexScanner();
        scanner.onDecoded("A1", BarcodeFormat.code128);
        scanner.onDecoded("A1", BarcodeFormat.code128);
        assertEquals(1, events("onBarcodeRead").size());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        // With the timeout at 0, the same symbol passes again and becomes the second read event.
        uiManager.updateView(TAG, "CortexScannerView", props("sameSymbolTimeout", 0));
        scanner.onDecoded("A1", BarcodeFormat.code128);
        assertEquals("{target=7, barcodeValue=A1, barcodeType=code128}", events("onBarcodeRead").get(1).toString());

        // Disabled types stay off when all the others are turned on.
        uiManager.updateView(TAG, "CortexScannerView", props("disabledBarcodes", new String[]{"code128"}, "enableAllBarcodes", true));
        assertFalse(new Code128Settings().isEnabled(view.getContext()));

        // Decoding runs again after a continuous read: the region of interest (screen pixels, 320
        // wide) reaches the decoder with the next frame, scaled to the 1280x720 decoder frame.
        assertTrue(frameReachesDecoder(view.getCortexDecoderLibrary(), 64));
        // Reads the five values the decoder holds after that frame and compares them with the
        // expected scaled region.
        int[] roi = new int[5];
        for (int i = 0; i < 5; i++) {
            roi[i] = new NativeLib().CRD_Get(1, new int[]{306, 307, 308, 309, 350}[i], 0);
        }
        assertArrayEquals(new int[]{112, 45, 675, 450, 1}, roi);
    }

    @Test
    public void moduleCommandsFindTheViewByItsTag() throws Exception {
        // With confirmation required, continuous reads are held until they are accepted or
        // cleared.
        CortexView view = createScanner(props("userConfirmationRequired", true, "continuousScan", true,
                "continuousScanInterval", 0, "sameSymbolEnabled", false));
        CortexScanner scanner = view.getCortexScanner();
        CortexScanningModule module = TestApp.reactContext().getNativeModule(CortexScanningModule.class);
        scanner.onDecoded("A1", BarcodeFormat.code128);
        scanner.onDecoded("B2", BarcodeFormat.qr_code);
        // Clearing drops A1 and B2, so acceptBarcodes emits one onBarcodesRead that holds only C3.
        module.clearBarcodes(TAG, ok, error);
        scanner.onDecoded("C3", BarcodeFormat.qr_code);
        module.acceptBarcodes(TAG, ok, error);
        // Commands post work to the main looper, and idling runs it before the events are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("[{target=7, barcodeData=[{barcodeValue=C3, barcodeType=qr_code}]}]", events("onBarcodesRead").toString());

        uiManager.updateView(TAG, "CortexScannerView", props("continuousScan", false));
        // Without continuous scan, this single read waits for acceptBarcode, which emits it as
        // onBarcodeRead.
        scanner.onDecoded("D4", BarcodeFormat.ean13);
        module.acceptBarcode(TAG, ok, error);
        ShadowLooper.idleMainLooper();
        assertEquals("[{target=7, barcodeValue=D4, barcodeType=ean13}]", events("onBarcodeRead").toString());

        // A read stops decoding; rescan starts it again once the camera is granted.
        BarcodeReader reader = view.getCortexDecoderLibrary();
        // The widths 40 and then 48 differ, so a frame the decoder refuses can't pass on a width
        // stored by an earlier frame.
        assertFalse(frameReachesDecoder(reader, 40));
        shadowOf(app.get().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        module.rescanBarcode(TAG, ok, error);
        ShadowLooper.idleMainLooper();
        assertTrue(frameReachesDecoder(reader, 48));

        // Releasing by tag closes the reader, after which its preview accessor throws.
        module.releaseScanner(TAG);
        ShadowLooper.idleMainLooper();
        assertThrows(IllegalStateException.class, reader::getCameraPreview2);
        // Four commands were answered ok and none with an error: clear, accept list, accept single
        // and rescan.
        assertEquals("[ok, ok, ok, ok]", answers.toString());
    }

    @Test
    public void licenceActivationIsRefusedWithAndWithoutSyncedValues() throws Exception {
        // Without licence values a reader is still returned, but the invalid-licence toast is
        // shown.
        BarcodeReader reader = createScanner(null).getCortexDecoderLibrary();
        assertEquals(INVALID, ShadowToast.getTextOfLatestToast());
        assertFalse(reader.isLicenseValid());
        // The view is released before a second one is created under the same tag.
        TestApp.reactContext().getNativeModule(CortexScanningModule.class).releaseScanner(TAG);
        ShadowLooper.idleMainLooper();

        // As a sync brings them (MetadataSyncHandler).
        AppConfig config = AppContext.getInstance().getSettings();
        config.setBarcodeScanningLicenseCustomerId("customer-1");
        config.setBarcodeScanningLicenseKey("licence-key-1");
        reader = createScanner(null).getCortexDecoderLibrary();
        // A second toast, again with the invalid text, shows that the synced values are refused
        // too.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(INVALID, ShadowToast.getTextOfLatestToast());
        assertFalse(reader.isLicenseValid());

        // The decoder takes frames but answers unlicensed: nothing is read.
        app.pause().resume();
        // After resuming, frames reach the decoder, yet no read event follows.
        ShadowLooper.idleMainLooper();
        assertTrue(frameReachesDecoder(reader, 64));
        assertTrue(events("onBarcodeRead").isEmpty());
    }

    @Test
    public void aFrameWithoutCameraReachesTheDecoderAndComesBackUnlicensed() {
        // A reader got by the "nocamera" name is fed the frame directly here.
        BarcodeReader reader = BarcodeReader.getInstance(app.get(), "nocamera");
        List<String> calls = new ArrayList<>();
        reader.setDecodeCallback(new DecodeCallback() {
            public void onDecoded(String text, BarcodeFormat format) { calls.add("decoded " + text); }
            public void onMultiDecoded(String[] texts, BarcodeFormat[] formats) { calls.add("multi"); }
            public void onSingleStrips(int[] corners) { calls.add("strips"); }
            public void onMultiStrips(List<int[]> corners) { calls.add("strips"); }
            public void onDecodeDetails(DecodeDetails details) { calls.add("details"); }
            public void onPendingCountChanged(int count) { calls.add("pending " + count); }
            public void setDecodeIdle(boolean idle) { calls.add("idle " + idle); }
        });
        // A 64x48 frame with a row stride of 64. The only callback is the decoder going idle, with
        // no read or strips.
        reader.decodeFrame(ByteBuffer.allocateDirect(64 * 48), 64, 48, 64);
        assertEquals("[idle true]", calls.toString());
        // The native library returns the frame's width and height for these two queries;
        // frameReachesDecoder relies on the first.
        assertEquals(64, new NativeLib().CRD_Get(1, 1, 0));
        assertEquals(48, new NativeLib().CRD_Get(1, 2, 0));
        reader.closeSharedObject();
    }

    @Test
    public void pauseResumeAndDestroyReachTheScanner() throws Exception {
        BarcodeReader reader = createScanner(null).getCortexDecoderLibrary();
        // Resume starts decoding and pause stops it. The two widths differ, so the second check
        // can't pass on a stale value.
        app.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(frameReachesDecoder(reader, 48));
        app.pause();
        assertFalse(frameReachesDecoder(reader, 40));
        // Destroy closes the reader, and the next getInstance builds a new one.
        app.stop().destroy();
        ShadowLooper.idleMainLooper();
        assertThrows(IllegalStateException.class, reader::getCameraPreview2);
        assertNotSame(reader, BarcodeReader.getInstance(app.get(), "nocamera"));
    }

    /** What React Native does for the JavaScript's <CortexScannerView .../>: the UI manager makes it. */
    private CortexView createScanner(JavaOnlyMap props) {
        // Idling the main looper runs the UI work createView posted, so the view exists when it is
        // resolved.
        uiManager.createView(TAG, "CortexScannerView", 1, props);
        ShadowLooper.idleMainLooper();
        // A one-element array lets the UI block hand the resolved view out of the lambda; null
        // comes back if the block has not run.
        CortexView[] view = new CortexView[1];
        uiManager.addUIBlock(hierarchy -> view[0] = (CortexView) hierarchy.resolveView(TAG));
        return view[0];
    }

    /** A frame handed to the reader as the camera source hands it on; true when the decoder got it. */
    private static boolean frameReachesDecoder(BarcodeReader reader, int width) {
        // Height is 8 and the stride equals the width, so the buffer holds exactly width*8 bytes.
        reader.decodeFrame(ByteBuffer.allocateDirect(width * 8), width, 8, width);
        // True when the width the decoder last stored equals this frame's width.
        return new NativeLib().CRD_Get(1, 1, 0) == width;
    }

    /**
     * Takes alternating names and values. String[] and int[] become arrays, Boolean and Integer
     * keep their types, and anything else is cast to String. An odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static JavaOnlyMap props(Object... namesAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String name = (String) namesAndValues[i];
            Object value = namesAndValues[i + 1];
            JavaOnlyArray array = new JavaOnlyArray();
            if (value instanceof String[]) {
                for (String item : (String[]) value) {
                    array.pushString(item);
                }
                map.putArray(name, array);
            } else if (value instanceof int[]) {
                for (int item : (int[]) value) {
                    array.pushInt(item);
                }
                map.putArray(name, array);
            } else if (value instanceof Boolean) {
                map.putBoolean(name, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(name, (Integer) value);
            } else {
                // A null value also lands here and is put as a null string.
                map.putString(name, (String) value);
            }
        }
        return map;
    }

    /**
     * Unlike PushTest's helper, this keeps the raw event values, so counts and the maps' toString
     * can be compared.
     */
    private static List<Object> events(String name) {
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, Object> event : TestApp.reactContext().getEmittedEvents()) {
            if (event.getKey().equals(name)) {
                data.add(event.getValue());
            }
        }
        return data;
    }

    /**
     * Collects button texts in depth-first child order, the order in which the assertions list
     * them.
     */
    private static List<String> buttonTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof Button) {
            texts.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(buttonTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The first view of exactly that class, depth first. */
    private static <T extends View> T find(View view, Class<T> type) {
        // Matches the exact class, not instanceof, so a Button doesn't match a search for
        // TextView. Returns null when nothing is found.
        if (view.getClass() == type) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
