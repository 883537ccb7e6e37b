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
        AtomicInteger count = queued.computeIfAbsent(connection, ignored -> new AtomicInteger());
        if (count.incrementAndGet() > limit) {
            count.decrementAndGet();

            return false;
        }

        return true;
    }

    void release(K connection) {
        AtomicInteger count = queued.get(connection);
        if (count == null) return;

        // Drop the mapping once the last hold on it was released; the removal
        // only succeeds while the mapping still holds this counter.
        if (count.decrementAndGet() <= 0) {
            queued.remove(connection, count);
        }
    }

    int queued(K connection) {
        AtomicInteger count = queued.get(connection);
        return count == null ? 0 : Math.max(0, count.get());
    }

    void clear() {
        queued.clear();
    }
}
