package app.geo;

import geodata.Shape;
import geodata.ShapeCollection;

import java.util.ArrayList;
import java.util.List;

public class PolygonCollection extends ShapeCollection {
    public List<Polygon> getPolygons() {
        List<Shape> geoPolygons = getShapes();
        ArrayList<Polygon> polygons = new ArrayList<Polygon>();
        // Every member must be a Polygon; any other shape type throws ClassCastException here.
        for (Shape polygon : geoPolygons) {
            polygons.add((Polygon) polygon);
        }
        return polygons;
    }

    protected PolygonCollection() {
        super(null);
    }
}
