/*
 * Holds a loaded marker and a provider reference, both unset at creation.
 */
package app.flags;

public final class FlagCache {
    private boolean loaded = false;
    private FlagProvider provider = null;
}
