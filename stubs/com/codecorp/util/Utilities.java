// Stand-in for the native decoder SDK's Java helper (com.codecorp.util.Utilities): the statics
// BarcodeReader calls. Byte, string and size helpers do their plain work; the licence helpers
// make no key and pass nothing: only the statuses 0 and 2 read as valid, and the stand-in decoder
// (com.codecorp.NativeLib) never answers them.
package com.codecorp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.util.Size;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import barcode.scanner.BarcodeReader;
import barcode.scanner.camera.CameraController;
import barcode.scanner.camera.DecoderResolution;
import barcode.scanner.format.BarcodeFormat;
import barcode.scanner.license.LicenseStatus;
import barcode.scanner.model.PreviewSize;

public class Utilities {

    /** Numbers the saved decoded images. */
    public static int imageCounter = 0;

    /**
     * The size nearest width x height (aspectRatio is height/width of that same target).
     */
    public static PreviewSize findBestPreviewSize(List<Camera.Size> sizes, int width, int height, double aspectRatio) {
        List<PreviewSize> candidates = new ArrayList<>();
        for (Camera.Size size : sizes) {
            candidates.add(new PreviewSize(size.width, size.height));
        }
        return closestSize(candidates, width, height);
    }

    public static PreviewSize findBestOutputSize(Size[] sizes, int width, int height, double aspectRatio) {
        List<PreviewSize> candidates = new ArrayList<>();
        for (Size size : sizes) {
            candidates.add(new PreviewSize(size.getWidth(), size.getHeight()));
        }
        return closestSize(candidates, width, height);
    }

    public static PreviewSize findBestCameraSize(Camera camera, int width, int height) {
        return findBestPreviewSize(camera.getParameters().getSupportedPreviewSizes(), width, height, height * 1.0 / width);
    }

    /**
     * Nearest by the sum of the width and height differences, or null when there is none.
     */
    private static PreviewSize closestSize(List<PreviewSize> sizes, int width, int height) {
        PreviewSize best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (PreviewSize size : sizes) {
            int diff = Math.abs(size.width - width) + Math.abs(size.height - height);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    public static PreviewSize resolutionToSize(DecoderResolution resolution) {
        switch (resolution) {
            case Resolution_1920x1080:
                return new PreviewSize(1920, 1080);
            case Resolution_3840x2160:
                return new PreviewSize(3840, 2160);
            default:
                return new PreviewSize(1280, 720);
        }
    }

    /**
     * The size as the display sees it: width and height swap when the camera image is turned by
     * 90 or 270 degrees. Null stays null.
     */
    public static PreviewSize orientedSize(PreviewSize size, CameraController camera) {
        if (size == null) {
            return null;
        }
        return isTurned(camera) ? new PreviewSize(size.height, size.width) : new PreviewSize(size.width, size.height);
    }

    /**
     * The rectangle with its axes swapped when the camera image is turned by 90 or 270 degrees.
     */
    public static Rect orientedRect(Rect rect, CameraController camera) {
        return isTurned(camera) ? new Rect(rect.top, rect.left, rect.bottom, rect.right) : new Rect(rect);
    }

    private static boolean isTurned(CameraController camera) {
        int orientation = camera.getCameraOrientation();
        return orientation == 90 || orientation == 270;
    }

    /**
     * The display's Surface.ROTATION_* value.
     */
    public static int getDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }

    /**
     * The formats the decoder's feature bits allow. The bits are the native decoder's; the
     * stand-in decoder reports none, so no format is listed.
     */
    public static Collection<BarcodeFormat> getBaseFormats(Context context, int features, boolean hasSettings) {
        return new ArrayList<>();
    }

    public static Collection<BarcodeFormat> getAllowedFormats(Context context, int features, boolean hasSettings) {
        return new ArrayList<>();
    }

    /**
     * Likewise the performance features: none are reported.
     */
    public static Collection<BarcodeReader.PerformanceType> getPerformanceTypes(int features) {
        return new ArrayList<>();
    }

    public static String getFormatName(BarcodeFormat format) {
        return format.name();
    }

    /**
     * The stand-in's own symbology ids: 1 is the first BarcodeFormat, and so on; other ids give
     * null. The stand-in decoder reports no results, so no id reaches here from it.
     */
    public static BarcodeFormat formatFromCodeType(int codeType) {
        BarcodeFormat[] formats = BarcodeFormat.values();
        return codeType >= 1 && codeType <= formats.length ? formats[codeType - 1] : null;
    }

    /**
     * The stand-in has no table of GS1 code types: each reads as gs1_databar.
     */
    public static BarcodeFormat formatFromGs1CodeType(int codeType) {
        return BarcodeFormat.gs1_databar;
    }

    public static String decodeBytes(byte[] bytes, String encoding) {
        return new String(bytes, Charset.forName(encoding));
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] charsToBytes(char[] chars) {
        ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        byte[] bytes = new byte[encoded.remaining()];
        encoded.get(bytes);
        return bytes;
    }

    /**
     * A direct buffer holding the UTF-8 bytes of text, positioned at 0.
     */
    public static ByteBuffer toByteBuffer(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        buffer.rewind();
        return buffer;
    }

    /**
     * Four bytes, most significant first, as one int.
     */
    public static int bytesToInt(byte b3, byte b2, byte b1, byte b0) {
        return (b3 & 0xff) << 24 | (b2 & 0xff) << 16 | (b1 & 0xff) << 8 | (b0 & 0xff);
    }

    /**
     * Statuses 0 and 2 are a valid licence, as BarcodeReader counts them; any other is invalid.
     */
    public static LicenseStatus toLicenseStatus(int status) {
        if (status == 0 || status == 2) {
            return LicenseStatus.LicenseStatus_LicenseValid;
        }
        return LicenseStatus.LicenseStatus_LicenseInvalid;
    }

    /**
     * A licence barcode is not read by the stand-in: nothing is kept.
     */
    public static void handleLicenseBarcode(Context context, String text) {
        Log.w("CDL", "Licence barcode ignored by the decoder stand-in");
    }

    /**
     * The text after the CDSDKLIC" marker, as read; the stand-in makes no key of it.
     */
    public static String extractLicenseKey(Context context, String text) {
        int marker = text.indexOf("CDSDKLIC\"");
        return text.substring(marker + "CDSDKLIC\"".length());
    }

    public static boolean hasLicenseFile() {
        return false;
    }

    public static String getLicenseFilePath() {
        return null;
    }

    public static void onLicenseActivated() {
    }

    /**
     * Writes the bitmap as "<name>.png" to the app's external files folder.
     */
    public static void saveBitmap(Context context, String name, Bitmap bitmap) {
        File file = new File(context.getExternalFilesDir(null), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("CDL", "Could not save " + file + ": " + e);
        }
    }
}
