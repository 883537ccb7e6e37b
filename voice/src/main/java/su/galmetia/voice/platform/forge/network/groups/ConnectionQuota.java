package su.galmetia.voice.platform.forge.network.groups;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Caps the number of simultaneously queued groups actions per connection.
 *
 * <p>Once a connection holds {@code limit} actions between
 * {@link #tryAcquire} and {@link #release}, every further action is rejected
 * until one of them is released.</p>
 */
final class ConnectionQuota<K> {
    private final int limit;
    private final ConcurrentHashMap<K, AtomicInteger> queued = new ConcurrentHashMap<>();

    ConnectionQuota(int limit) {
        this.limit = limit;
    }

    boolean tryAcquire(K connection) {
        // The increment runs under the map's lock for this connection, so a release cannot drop
        // the counter between the lookup and the increment.
        int[] held = new int[1];
        queued.compute(connection, (ignored, current) -> {
            AtomicInteger counter = current != null ? current : new AtomicInteger();
            held[0] = counter.incrementAndGet();
            return counter;
        });
        if (held[0] > limit) {
            release(connection);

            return false;
        }

        return true;
    }

    void release(K connection) {
        // Drop the mapping once the last hold on it was released; the decrement and the removal
        // run under the map's lock for this connection, so no acquire falls in between.
        queued.computeIfPresent(connection, (ignored, count) -> count.decrementAndGet() <= 0 ? null : count);
    }

    int queued(K connection) {
        AtomicInteger count = queued.get(connection);
        return count == null ? 0 : Math.max(0, count.get());
    }

    void clear() {
        queued.clear();
    }
}
