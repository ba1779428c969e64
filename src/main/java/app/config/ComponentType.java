/*
 * Kinds of component target, each with a fixed integer code from 0 to 3.
 */
package app.config;

public enum ComponentType {

    BUNDLE(0),
    MODULE(1),
    BUNDLEFLOW(2),
    MODULEFLOW(3);

    public final int code;

    ComponentType(int code) {
        this.code = code;
    }
}
