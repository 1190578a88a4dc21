/*
 * Hands out two kinds of executor: one shared main-thread executor, and background executors that
 * lazily create fixed thread pools kept in a static map keyed by pool size and name.
 * onBackgroundThread makes a new PoolExecutor on each call, but each one uses size 3 and name
 * "default", so all of them submit to one shared three-thread pool.
 */
package async;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Threads {

	private static Executor mainExecutor = new MainThreadExecutor();

	public static BackgroundExecutor onBackgroundThread() {
		return new PoolExecutor();
	}


	public static Executor onMainThread() {
		return mainExecutor;
	}


	static class PoolExecutor implements BackgroundExecutor {
		// pools shared by all instances, one per size and name
		private static Map<PoolKey, Executor> pools = new HashMap<>();
		private int poolSize = 3;
		private String poolName = "default";

		Executor getPool() {
			PoolKey poolKey = new PoolKey(poolSize, poolName);
			// Locked on the class because the map is static and shared by every instance; without
			// the lock two callers could each create a pool for the same key.
			synchronized (PoolExecutor.class) {
				Executor pool = pools.get(poolKey);
				if (pool == null) {
					pool = Executors.newFixedThreadPool(poolSize);
					pools.put(poolKey, pool);
				}

				return pool;
			}
		}

		@Override
		public void execute(Runnable runnable) {
			getPool().execute(runnable);
		}
	}


	private static class PoolKey {
		private final int poolSize;
		private final String poolName;

		private PoolKey(int poolSize, String poolName) {
			this.poolSize = poolSize;
			this.poolName = poolName;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			PoolKey poolKey = (PoolKey) o;

			if (poolSize != poolKey.poolSize) return false;
			if (!poolName.equals(poolKey.poolName)) return false;

			return true;
		}

		@Override
		public int hashCode() {
			// Uses the same two fields as equals, so any two keys with equal size and name find
			// the same pool; poolName must be non-null or both methods throw.
			int result = poolSize;
			result = 31 * result + poolName.hashCode();
			return result;
		}
	}
}
