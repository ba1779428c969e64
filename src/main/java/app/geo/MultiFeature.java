/*
 * MultiGeometry whose getFeatures returns getGeometryObject's result as it is, without the
 * per-member cast the typed collection classes apply.
 */
package app.geo;

import com.google.maps.android.data.Geometry;
import com.google.maps.android.data.MultiGeometry;

import java.util.List;

public class MultiFeature extends MultiGeometry {
    public List<Geometry> getFeatures() {
        return getGeometryObject();
    }

    protected MultiFeature() {
        super(null);
    }
}
