package app.geo;

import geodata.LineShape;

public class LineString extends LineShape {
    /**
     * Protected no-argument constructor; it passes null to the line shape base.
     */
    protected LineString() {
        super(null);
    }
}
