// Stand-in for androidx.core's Pools (androidx.core.util.Pools): only SimplePool, a fixed-size,
// unsynchronized object pool, with the members app.util.ObjectPool uses.
package androidx.core.util;

import java.util.ArrayList;
import java.util.List;

public final class Pools {

    public static class SimplePool<T> {
        private final int maxPoolSize;
        private final List<T> pool = new ArrayList<>();

        public SimplePool(int maxPoolSize) {
            this.maxPoolSize = maxPoolSize;
        }

        /**
         * Returns null when the pool is empty.
         */
        public T acquire() {
            return pool.isEmpty() ? null : pool.remove(pool.size() - 1);
        }

        /**
         * Returns false when the pool is full.
         */
        public boolean release(T instance) {
            // There is no duplicate check here, unlike androidx, which throws
            // IllegalStateException.
            if (pool.size() < maxPoolSize) {
                pool.add(instance);
                return true;
            }
            return false;
        }
    }
}
