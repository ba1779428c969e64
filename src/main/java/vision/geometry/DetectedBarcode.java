/*
 * Holds one detected barcode's geometry and measures: orientation, centre, size, edge positions,
 * scan points and point sets, plus score, quality and contrast. The constructor keeps each of the
 * three measures only when it lies in [0, 1], so callers see -1 for any other value. getTopLeft is
 * derived from the centre and size, not from the stored top edge.
 */
package vision.geometry;

import android.graphics.PointF;

import java.util.Arrays;
import java.util.List;

public class DetectedBarcode {

    private int orientation;

    private PointF center;

    private float width;

    private float height;

    private float top;

    private float bottom;

    private float right;

    private float score;

    private float quality;

    private float contrast;

    private List<ScanPoint> points;

    private final List<PointSet> pointSets;

    public DetectedBarcode(int orientation, PointF center, float width, float height, float top, float bottom, float right, ScanPoint[] points, PointSet[] pointSets, float score, float quality, float contrast) {
        super();
        this.orientation = orientation;
        this.center = center;
        this.width = width;
        this.height = height;
        this.top = top;
        this.bottom = bottom;
        this.right = right;
        // Arrays.asList gives fixed-size lists backed by the given arrays, so later changes to
        // those arrays show through.
        this.points = Arrays.asList(points);
        this.pointSets = Arrays.asList(pointSets);

        // Values outside [0, 1] (or NaN) are stored as -1.
        if (score >= 0.0F && score <= 1.0F)
            this.score = score;
        else
            this.score = -1.0F;

        if (quality >= 0.0F && quality <= 1.0F)
            this.quality = quality;
        else
            this.quality = -1.0F;

        if (contrast >= 0.0F && contrast <= 1.0F)
            this.contrast = contrast;
        else
            this.contrast = -1.0F;
    }

    public float getTop() {
        return this.top;
    }

    public float getBottom() {
        return this.bottom;
    }

    public float getHeight() {
        return this.height;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public float getScore() {
        return this.score;
    }

    public float getQuality() {
        return this.quality;
    }

    public float getContrast() {
        return this.contrast;
    }

    public List<ScanPoint> getPoints() {
        return this.points;
    }

    /**
     * Example: centre (100, 50) with width 40 and height 20 gives (80, 40).
     */
    public PointF getTopLeft() {
        PointF position = this.center;
        return new PointF(position.x - this.width / 2.0F, position.y - this.height / 2.0F);
    }

    public float getWidth() {
        return this.width;
    }
}
