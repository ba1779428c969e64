/*
 * Base for typed flag values that register themselves: each constructor adds the new flag to the
 * shared registry, so creating a flag also records it. BooleanFlag is the only subtype here.
 */
package app.flags;

@Deprecated
public abstract class Flag<T> {

    private final T value;

    private final int flagId;

    private final String name;

    private Flag(int flagId, String name, T value) {
        this.flagId = flagId;
        this.name = name;
        this.value = value;
        FlagRegistryHolder.getRegistry().register(this);
    }

    @Deprecated
    public static Flag.BooleanFlag createBooleanFlag(int flagId, String name, Boolean value) {
        return new Flag.BooleanFlag(flagId, name, value);
    }

    @Deprecated
    public static class BooleanFlag extends Flag<Boolean> {
        public BooleanFlag(int flagId, String name, Boolean value) {
            super(flagId, name, value);
        }
    }
}
