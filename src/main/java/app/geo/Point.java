/*
 * Maps-library Point subclass whose protected constructor passes null to the library constructor.
 */
package app.geo;

public class Point extends com.google.maps.android.data.Point {
    protected Point() {
        super(null);
    }
}
