/*
 * Pairs a position with a module size in final fields set once by the constructor; the PointF
 * passed in is stored as is, not copied.
 */
package vision.geometry;

import android.graphics.PointF;

public final class ScanPoint {

    private final PointF point;
    private final int moduleSize;

    public ScanPoint(PointF point, int moduleSize) {
        this.point = point;
        this.moduleSize = moduleSize;
    }

    public final PointF getPoint() {
        return this.point;
    }

    public final int getModuleSize() {
        return this.moduleSize;
    }
}
