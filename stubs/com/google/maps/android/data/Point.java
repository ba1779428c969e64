// Stand-in for android-maps-utils' Point (com.google.maps.android.data.Point): a shape at one
// coordinate.
package com.google.maps.android.data;

import com.google.android.gms.maps.model.LatLng;

public class Point implements Geometry<LatLng> {
    private final LatLng coordinates;

    public Point(LatLng coordinates) {
        // A null coordinate is kept here; android-maps-utils throws IllegalArgumentException.
        this.coordinates = coordinates;
    }

    @Override
    public String getGeometryType() {
        return "Point";
    }

    @Override
    public LatLng getGeometryObject() {
        return coordinates;
    }
}
