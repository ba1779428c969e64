// Stand-in for android-maps-utils' Geometry (com.google.maps.android.data.Geometry): a shape's type
// name and its data.
package com.google.maps.android.data;

public interface Geometry<T> {
    String getGeometryType();

    T getGeometryObject();
}
