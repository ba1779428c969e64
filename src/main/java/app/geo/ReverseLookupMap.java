/*
 * HashMap from keys to values that also keeps reverseIndex, mapping each value back to its key for
 * lookup by value. put, putAll, remove and clear update both maps together.
 */
package app.geo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Supports queries using keys and values
 *
 * Keys are unique and the value objects implement hashcode
 *
 * This class could also be seen as a Map<Key, Set<Value>>
 */
public class ReverseLookupMap<K> extends HashMap<K, Object> {

    /**
     * Holds one key per value: putting the same value under a second key leaves the index pointing
     * at the later key only.
     */
    private final Map<Object, K> reverseIndex = new HashMap<>();


    @SuppressWarnings("unchecked")
    @Override
    public ReverseLookupMap<K> clone() {
        ReverseLookupMap<K> clone = new ReverseLookupMap<>();
        // Copies through putAll, so every entry passes through put and the clone builds its own
        // reverse index.
        clone.putAll((Map<K, Object>) super.clone());
        return clone;
    }

    @Override
    public void clear() {
        super.clear();
        reverseIndex.clear();
    }

    @Override
    public Object put(K key, Object value) {
        reverseIndex.put(value, key);
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ?> m) {
        for (Map.Entry<? extends K, ?> entry : m.entrySet()) {
            this.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Object remove(Object key) {
        Object obj = super.remove(key);
        // For a Collection value, each of its elements is removed from the index; any other value
        // is removed as itself.
        if (obj instanceof Collection) {
            for (Object o : (Collection) obj) {
                reverseIndex.remove(o);
            }
        } else {
            reverseIndex.remove(obj);
        }
        return obj;
    }
}
