package app.geo;

import geodata.ShapeStyle;

/**
 * Line style that also reports its property names through NamedItems.
 */
public class LineFeature extends ShapeStyle implements NamedItems {
}
