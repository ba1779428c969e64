/*
 * Pairs a point array with a count, which is stored as given and not checked against the array's
 * length.
 */
package vision.geometry;

import android.graphics.PointF;

public final class PointSet {
    private final int count;
    private final PointF[] points;

    public PointSet(PointF[] points, int count) {
        this.points = points;
        this.count = count;
    }
}
