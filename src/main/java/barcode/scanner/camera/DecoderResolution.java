package barcode.scanner.camera;

/**
 * Frame sizes the decoder is asked to work at.
 */
public enum DecoderResolution {
    /**
     * Each name gives width x height, and all three are 16:9.
     */
    Resolution_1280x720,
    Resolution_1920x1080,
    Resolution_3840x2160
}
