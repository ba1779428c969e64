/*
 * Keeps one FlagRegistry and FlagCache per process: the static initializer builds the holder when
 * the class is first used, so getRegistry gives every flag the same registry; instance is read and
 * written under the class lock.
 */
package app.flags;

public final class FlagRegistryHolder {
    private final FlagRegistry registry;
    private final FlagCache cache;
    private static FlagRegistryHolder instance;

    public static FlagRegistry getRegistry() {
        return getInstance().registry;
    }

    private static FlagRegistryHolder getInstance() {
        synchronized (FlagRegistryHolder.class) {
            return instance;
        }
    }

    private FlagRegistryHolder() {
        this.registry = new FlagRegistry();
        this.cache = new FlagCache();
    }

    static {
        FlagRegistryHolder registryHolder = new FlagRegistryHolder();
        synchronized (FlagRegistryHolder.class) {
            instance = registryHolder;
        }
    }
}
