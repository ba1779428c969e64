package app.geo;

import geodata.Shape;
import geodata.ShapeCollection;

import java.util.ArrayList;
import java.util.List;

public class PointCollection extends ShapeCollection {
    public List<Point> getPoints() {
        List<Shape> geoPoints = getShapes();
        ArrayList<Point> points = new ArrayList<Point>();
        // Every member must be a Point; any other shape type throws ClassCastException here.
        for (Shape point : geoPoints) {
            points.add((Point) point);
        }
        return points;
    }

    protected PointCollection() {
        super(null);
    }
}
