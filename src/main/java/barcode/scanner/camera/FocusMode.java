package barcode.scanner.camera;

/**
 * Continuous autofocus, or a fixed focus distance.
 */
public enum FocusMode {
    Focus_Auto,
    /**
     * Fixed focus; this enum carries no focus distance.
     */
    Focus_Fix
}
