package app.geo;

import geodata.ShapeStyle;

/**
 * Point style that also reports its property names through NamedItems.
 */
public class PointFeature extends ShapeStyle implements NamedItems {
}
