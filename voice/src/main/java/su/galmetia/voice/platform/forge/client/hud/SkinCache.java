package su.galmetia.voice.platform.forge.client.hud;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.LongSupplier;

import xyz.wagyourtail.jvmdg.j11.NestHost;
import xyz.wagyourtail.jvmdg.j11.NestMembers;

/**
 * Per-nickname skin cache. A live skin from a loaded player is remembered and preferred; otherwise
 * the nickname's skin is fetched through a {@link Lookup}, and a failed fetch is retried at most
 * {@link #MAX_LOOKUPS} times in total, {@link #RETRY_COOLDOWN_MS} after the failure was seen.
 * <p>
 * Not thread-safe. The lookup and clock are supplied by the caller, so the logic is testable
 * without a game client.
 */
@NestMembers({SkinCache.Entry.class, SkinCache.State.class, SkinCache.Status.class, SkinCache.Lookup.class})
public final class SkinCache<T> {

    /** Minimum time between a seen failure and the next fetch of the same nickname. */
    public static final long RETRY_COOLDOWN_MS = 30_000L;

    /** Caps fetches for one nickname at the original one plus two retries. */
    public static final int MAX_LOOKUPS = 3;

    /** Formatting codes, which are no part of the nickname that a skin is fetched for. */
    private static final String FORMATTING = "(?i)§[0-9A-FK-OR]";

    /** Download state reported by a {@link Lookup}. */
    public enum Status { LOADING, LOADED, FAILED, UNKNOWN }

    /** Cache-side state of a nickname's fetched skin. */
    enum State { PENDING, RESOLVED, FAILED }

    /** What is cached for one nickname. */
    @NestHost(SkinCache.class)
    static final class Entry<T> {
        T live;
        T named;
        State state;
        long failedAt;
        int lookups;
    }

    private final Lookup<T> lookup;
    private final LongSupplier clock;
    private final Map<String, Entry<T>> entries = new HashMap<>();

    public SkinCache(Lookup<T> lookup, LongSupplier clock) {
        this.lookup = lookup;
        this.clock = clock;
    }

    /** {@code live} is the skin of a loaded player, if any; it is remembered and preferred over a fetched one. */
    public T resolve(String nickname, T live, T fallback) {
        String key = key(nickname);
        if (key == null) return live != null ? live : fallback;

        Entry<T> entry = entries.get(key);
        if (entry == null) entries.put(key, entry = new Entry<>());

        if (live != null) return entry.live = live;
        if (entry.live != null) return entry.live;

        return named(nickname, entry, fallback);
    }

    private T named(String nickname, Entry<T> entry, T fallback) {
        long now = clock.getAsLong();

        boolean fetch = entry.named == null
                || entry.state == State.FAILED && entry.lookups < MAX_LOOKUPS && now - entry.failedAt >= RETRY_COOLDOWN_MS;

        if (fetch) {
            if (entry.named != null) lookup.discard(entry.named);
            entry.named = lookup.start(nickname.replaceAll(FORMATTING, "").trim());
            entry.state = State.PENDING;
            entry.lookups++;
        }

        // Ask only while pending: a resolved skin is kept, and the retry cooldown starts when a
        // failure is seen.
        if (entry.state == State.PENDING) {
            Status status = lookup.status(entry.named);
            if (status == Status.LOADED || status == Status.UNKNOWN) entry.state = State.RESOLVED;
            else if (status == Status.FAILED) {
                entry.state = State.FAILED;
                entry.failedAt = now;
            }
        }

        // Until the fetched skin resolves, the fallback is shown.
        return entry.state == State.RESOLVED ? entry.named : fallback;
    }

    /** Drops all cached entries. */
    public void clear() {
        entries.clear();
    }

    int size() {
        return entries.size();
    }

    Entry<T> entry(String nickname) {
        return entries.get(key(nickname));
    }

    /** Whether {@code nickname} is only a stand-in made of the first eight characters of the player's UUID. */
    public static boolean isPlaceholder(UUID playerId, String nickname) {
        return playerId != null && nickname != null
                && nickname.trim().equalsIgnoreCase(playerId.toString().substring(0, 8));
    }

    /**
     * Cache key for a nickname: formatting codes stripped, trimmed and lowercased, so different
     * spellings share one entry; {@code null} when nothing is left.
     */
    static String key(String nickname) {
        if (nickname == null) return null;

        String name = nickname.replaceAll(FORMATTING, "").trim();
        return name.isEmpty() ? null : name.toLowerCase(Locale.ROOT);
    }

    /** Starts, checks and frees skin downloads for the cache. */
    @NestHost(SkinCache.class)
    public interface Lookup<T> {
        /** Starts fetching the skin behind {@code nickname}, returning what identifies it. */
        T start(String nickname);

        /** Reports the current download state of {@code skin}. */
        Status status(T skin);

        /** Frees what {@link #start} created, for a skin that is replaced. */
        void discard(T skin);
    }
}
