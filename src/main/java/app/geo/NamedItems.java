/*
 * Package-private contract for styles that report their property names as a string array.
 */
package app.geo;

interface NamedItems {
    String[] getPropertyNames();
}
