/*
 * Maps-library LineString subclass whose protected constructor passes null to the library
 * constructor.
 */
package app.geo;

public class LineString extends com.google.maps.android.data.LineString {
    protected LineString() {
        super(null);
    }
}
