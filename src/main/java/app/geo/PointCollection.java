/*
 * Typed view of a MultiGeometry holding app.geo Point members. getPoints builds a new list with a
 * cast per member, so any other geometry type throws ClassCastException.
 */
package app.geo;

import com.google.maps.android.data.Geometry;
import com.google.maps.android.data.MultiGeometry;

import java.util.ArrayList;
import java.util.List;

public class PointCollection extends MultiGeometry {
    public List<Point> getPoints() {
        List<Geometry> geoPoints = getGeometryObject();
        ArrayList<Point> points = new ArrayList<Point>();
        for (Geometry point : geoPoints) {
            points.add((Point) point);
        }
        return points;
    }

    protected PointCollection() {
        super(null);
    }
}
