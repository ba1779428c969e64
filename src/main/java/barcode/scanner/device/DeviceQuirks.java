package barcode.scanner.device;

/**
 * Device models that need the camera handled differently. No model list is known here, so no
 * device has a quirk: Camera2 is chosen wherever it is capable, and the common paths are taken.
 */
public class DeviceQuirks {

    public static boolean hasCamera2Quirk() {
        return false;
    }

    public static boolean hasGalaxyQuirk() {
        return false;
    }

    public static boolean hasPreviewQuirk() {
        return false;
    }

    /**
     * All six checks return false for every device, so no per-model path is taken anywhere.
     */
    public static boolean isEisConflictDevice() {
        return false;
    }

    public static boolean needsAbortCaptures() {
        return false;
    }

    public static boolean usesPreviewCallback() {
        return false;
    }
}
