package app.geo;

import geodata.Shape;
import geodata.ShapeCollection;

import java.util.ArrayList;
import java.util.List;

public class LineCollection extends ShapeCollection {
    public List<LineString> getLines() {
        List<Shape> geoLines = getShapes();
        ArrayList<LineString> lines = new ArrayList<LineString>();
        // Every member must be a LineString; any other shape type throws ClassCastException here.
        for (Shape line : geoLines) {
            lines.add((LineString) line);
        }
        return lines;
    }

    protected LineCollection() {
        super(null);
    }
}
