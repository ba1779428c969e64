/*
 * Wraps the support library's SimplePool so acquire and release run under one private lock,
 * letting several threads share the pool.
 */
package app.util;

import androidx.core.util.Pools;

public class ObjectPool<T> extends Pools.SimplePool<T> {
	// Synchronization lock
	private final Object lock = new Object();

	public ObjectPool(int poolSize){
		super(poolSize);
	}

	@Override
	public T acquire() {
		synchronized (lock) {
			return super.acquire();
		}
	}

	@Override
	public boolean release(T instance) {
		synchronized (lock) {
			return super.release(instance);
		}
	}

}
