/*
 * Serializes Pool's acquire and release across threads by running each call inside synchronized on
 * the same lock object; the constructor passes 12 to Pool.
 */
package pool;

public final class SynchronizedPool extends Pool {
    public final Object lock = new Object();

    public SynchronizedPool() {
        super(12);
    }

    @Override
    public final Object acquire() {
        synchronized (this.lock) {
            return super.acquire();
        }
    }

    @Override
    public final boolean release(Object instance) {
        synchronized (this.lock) {
            return super.release(instance);
        }
    }
}
