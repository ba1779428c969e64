// Stand-in for android-maps-utils' MultiGeometry (com.google.maps.android.data.MultiGeometry): a
// shape made of a list of shapes.
package com.google.maps.android.data;

import java.util.List;

public class MultiGeometry implements Geometry<List<Geometry>> {
    private final List<Geometry> geometries;

    @SuppressWarnings("unchecked")
    public MultiGeometry(List<? extends Geometry> geometries) {
        // A null list is kept here; android-maps-utils throws IllegalArgumentException.
        this.geometries = (List<Geometry>) geometries;
    }

    @Override
    public String getGeometryType() {
        return "MultiGeometry";
    }

    @Override
    public List<Geometry> getGeometryObject() {
        return geometries;
    }
}
