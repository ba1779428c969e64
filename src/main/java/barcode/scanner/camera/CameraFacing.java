package barcode.scanner.camera;

/**
 * Which camera BarcodeReader opens.
 */
public enum CameraFacing {
    /**
     * Selects the back camera; FrontFacing selects the front one.
     */
    BackFacing,
    FrontFacing
}
