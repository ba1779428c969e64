/*
 * Typed view of a MultiGeometry holding app.geo Polygon members. getPolygons copies them into a
 * new list with a cast per member, so a member of another geometry type throws ClassCastException.
 */
package app.geo;

import com.google.maps.android.data.Geometry;
import com.google.maps.android.data.MultiGeometry;

import java.util.ArrayList;
import java.util.List;

public class PolygonCollection extends MultiGeometry {
    public List<Polygon> getPolygons() {
        List<Geometry> geoPolygons = getGeometryObject();
        ArrayList<Polygon> polygons = new ArrayList<Polygon>();
        for (Geometry polygon : geoPolygons) {
            polygons.add((Polygon) polygon);
        }
        return polygons;
    }

    protected PolygonCollection() {
        super(null);
    }
}
