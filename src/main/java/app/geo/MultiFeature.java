package app.geo;

import geodata.Shape;
import geodata.ShapeCollection;

import java.util.List;

/**
 * Shape collection whose members are returned as plain shapes, without casting.
 */
public class MultiFeature extends ShapeCollection {
    public List<Shape> getFeatures() {
        return getShapes();
    }

    protected MultiFeature() {
        super(null);
    }
}
