package app.geo;

import geodata.ShapeStyle;

/**
 * Polygon style that also reports its property names through NamedItems.
 */
public class PolygonFeature extends ShapeStyle implements NamedItems {
}
