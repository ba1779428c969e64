package scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of values kept for the current data; emptied whenever the bundle data or the app data are
 * reset.
 */
public class Scheduler {

    /**
     * A concurrent map, so clear may run while other threads use the cache.
     */
    private final Map<String, Object> entries = new ConcurrentHashMap<>();

    public void clear() {
        entries.clear();
    }
}
