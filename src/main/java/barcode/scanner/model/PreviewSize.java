package barcode.scanner.model;

/**
 * A frame or view size in pixels.
 */
public class PreviewSize {

    /**
     * These public fields are mutable, so holders sharing one instance see each other's changes.
     */
    public int width;
    public int height;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
