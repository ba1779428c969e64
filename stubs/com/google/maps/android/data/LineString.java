// Stand-in for android-maps-utils' LineString (com.google.maps.android.data.LineString): a line
// through a list of coordinates.
package com.google.maps.android.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class LineString implements Geometry<List<LatLng>> {
    private final List<LatLng> coordinates;

    public LineString(List<LatLng> coordinates) {
        // A null list is kept here; android-maps-utils throws IllegalArgumentException.
        this.coordinates = coordinates;
    }

    @Override
    public String getGeometryType() {
        return "LineString";
    }

    @Override
    public List<LatLng> getGeometryObject() {
        return coordinates;
    }
}
