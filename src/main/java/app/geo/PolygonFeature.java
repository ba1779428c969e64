package app.geo;

import com.google.maps.android.data.Style;

/**
 * Polygon style that also reports its property names through NamedItems.
 */
public class PolygonFeature extends Style implements NamedItems {

    /**
     * The style has no named properties of its own, so the list is empty.
     */
    @Override
    public String[] getPropertyNames() {
        return new String[0];
    }
}
