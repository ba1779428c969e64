/*
 * Collects flags in insertion order; register appends without checking for duplicates, and the
 * listener and observer lists start empty.
 */
package app.flags;

import java.util.ArrayList;
import java.util.Collection;

public class FlagRegistry {
    private final Collection<Flag> flags = new ArrayList();
    private final Collection<Object> listeners = new ArrayList();
    private final Collection<Object> observers = new ArrayList();

    public final void register(Flag<?> flag) {
        this.flags.add(flag);
    }
}
