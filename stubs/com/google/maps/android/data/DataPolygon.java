// Stand-in for android-maps-utils' DataPolygon (com.google.maps.android.data.DataPolygon): a
// polygon shape, its outer ring and its inner rings (holes).
package com.google.maps.android.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface DataPolygon<T> extends Geometry<T> {
    List<LatLng> getOuterBoundaryCoordinates();

    List<List<LatLng>> getInnerBoundaryCoordinates();
}
