/*
 * Drives SkinCache with a lookup whose every fetch fails and a hand-set clock, checking how failed
 * fetches are retried and how a live skin, once seen, is found again under a differently written
 * nickname.
 */
package su.galmetia.voice.platform.forge.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class SkinCacheTest {

    /** A failed fetch is retried only after the cooldown, three fetches at most; a live skin wins under any spelling. */
    @Test
    void retriesFailedFetchesAndPrefersLiveSkins() {
        long[] now = {0};
        List<String> started = new ArrayList<>();
        List<String> discarded = new ArrayList<>();
        SkinCache<String> cache = new SkinCache<>(new SkinCache.Lookup<String>() {
            public String start(String nickname) {
                started.add(nickname);
                // Numbering handles by fetch count lets the discard list name the dropped fetches.
                return nickname + "#" + started.size();
            }

            public SkinCache.Status status(String skin) {
                return SkinCache.Status.FAILED;
            }

            public void discard(String skin) {
                discarded.add(skin);
            }
        }, () -> now[0]);

        for (long t : new long[] {0, 10_000, 30_000, 59_000, 60_000, 90_000, 200_000}) {
            now[0] = t;
            assertEquals("steve", cache.resolve("Bob", null, "steve"));
        }
        // Seven resolves make only three fetches; the first two failed handles are discarded, the
        // third is not.
        assertEquals(3, started.size());
        assertEquals(Arrays.asList("Bob#1", "Bob#2"), discarded);

        assertEquals("live", cache.resolve("bob", "live", "steve"));
        // With no live skin passed, the hit comes from the skin stored by the line above despite
        // the formatting prefix, the case and the trailing space.
        assertEquals("live", cache.resolve("\u00a7aBOB ", null, "steve"));
        UUID id = UUID.randomUUID();
        assertTrue(SkinCache.isPlaceholder(id, id.toString().substring(0, 8).toUpperCase()));
    }
}
