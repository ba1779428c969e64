package app.geo;

import geodata.PointShape;

public class Point extends PointShape {
    /**
     * Protected no-argument constructor; it passes null to the point shape base.
     */
    protected Point() {
        super(null);
    }
}
