package barcode.scanner.camera;

import android.view.View;

import barcode.scanner.model.PreviewSize;

/**
 * A camera frame source of BarcodeReader (Camera1 or Camera2): opens and releases the camera,
 * runs the preview and feeds frames to the decoder while decoding is on.
 */
public interface CameraController {

    boolean openCamera();

    void releaseCamera(boolean synchronous);

    void startCameraPreview();

    /**
     * Stopping the preview is separate from stopDecoding, so the preview can keep running with
     * decoding off.
     */
    void stopCameraPreview(boolean synchronous);

    void startDecoding();

    void stopDecoding();

    View getCameraPreview();

    PreviewSize getPreviewSize();

    /**
     * Degrees to rotate the camera image by for display.
     */
    int getCameraOrientation();

    boolean setFocus(FocusMode mode);
}
