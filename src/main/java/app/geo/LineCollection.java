/*
 * Typed view of a MultiGeometry holding app.geo LineString members. getLines copies them into a
 * new list, casting each one, so a member of another geometry type throws ClassCastException.
 */
package app.geo;

import com.google.maps.android.data.Geometry;
import com.google.maps.android.data.MultiGeometry;

import java.util.ArrayList;
import java.util.List;

public class LineCollection extends MultiGeometry {
    public List<LineString> getLines() {
        List<Geometry> geoLines = getGeometryObject();
        ArrayList<LineString> lines = new ArrayList<LineString>();
        for (Geometry line : geoLines) {
            lines.add((LineString) line);
        }
        return lines;
    }

    protected LineCollection() {
        super(null);
    }
}
